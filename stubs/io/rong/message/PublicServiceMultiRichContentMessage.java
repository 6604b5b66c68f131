/*
 * Stand-in for the IM SDK (the SDK can't be had): a public service's multi-article message.
 */
package io.rong.message;

import java.util.ArrayList;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:PSMultiImgTxt")
public class PublicServiceMultiRichContentMessage extends MessageContent {

    private ArrayList<RichContentItem> messages;

    public PublicServiceMultiRichContentMessage(ArrayList<RichContentItem> messages) {
        this.messages = messages;
    }

    public ArrayList<RichContentItem> getMessages() {
        return messages;
    }
}
