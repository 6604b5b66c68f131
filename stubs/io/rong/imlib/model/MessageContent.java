/*
 * Stand-in for the IM SDK (the SDK can't be had): the content of a message. A content type is a
 * class tagged with @MessageTag whose fields travel as JSON (Gson); it is Parcelable through that
 * JSON.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;

public abstract class MessageContent implements Parcelable {

    private static final Gson GSON = new Gson();

    private boolean destruct;

    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    public byte[] encode() {
        return GSON.toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    public static <T extends MessageContent> T decode(Class<T> type, byte[] data) {
        return GSON.fromJson(new String(data, StandardCharsets.UTF_8), type);
    }

    /** The object name of the content's type, or null for an untagged type. */
    public static String objectNameOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeByteArray(encode());
    }

    static MessageContent readFromParcel(Parcel in) {
        try {
            Class<? extends MessageContent> type = Class.forName(in.readString()).asSubclass(MessageContent.class);
            return decode(type, in.createByteArray());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {
        @Override
        public MessageContent createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
