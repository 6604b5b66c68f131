/*
 * Stand-in for the IM SDK (the SDK can't be had): a voice message.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:Voice")
public class VoiceMessage extends MessageContent {

    private int duration;

    public static VoiceMessage obtain(int duration) {
        VoiceMessage message = new VoiceMessage();
        message.duration = duration;
        return message;
    }

    public int getDuration() {
        return duration;
    }
}
