/*
 * Stand-in for the IM SDK (the SDK can't be had): an image message, sent from a local file.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:Image")
public class ImageMessage extends MessageContent {

    private String thumbUri;
    private String localUri;
    private boolean full;

    public static ImageMessage obtain(Uri thumbUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumbUri = String.valueOf(thumbUri);
        message.localUri = String.valueOf(localUri);
        message.full = isFull;
        return message;
    }

    public Uri getThumUri() {
        return Uri.parse(thumbUri);
    }

    public Uri getLocalUri() {
        return Uri.parse(localUri);
    }

    public boolean isFull() {
        return full;
    }
}
