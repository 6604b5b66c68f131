/*
 * Stand-in for the IM SDK (the SDK can't be had): a GIF message, sent from a local file; its
 * size is known once sending read the file.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:GIF")
public class GIFMessage extends MessageContent {

    private String localUri;
    private long gifDataSize;

    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage();
        message.localUri = String.valueOf(localUri);
        return message;
    }

    public Uri getLocalUri() {
        return Uri.parse(localUri);
    }

    public long getGifDataSize() {
        return gifDataSize;
    }

    public void setGifDataSize(long gifDataSize) {
        this.gifDataSize = gifDataSize;
    }
}
