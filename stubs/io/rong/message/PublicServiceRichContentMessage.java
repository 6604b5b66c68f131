/*
 * Stand-in for the IM SDK (the SDK can't be had): a public service's single-article message.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:PSImgTxt")
public class PublicServiceRichContentMessage extends MessageContent {

    private RichContentItem message;

    public PublicServiceRichContentMessage(RichContentItem message) {
        this.message = message;
    }

    public RichContentItem getMessage() {
        return message;
    }
}
