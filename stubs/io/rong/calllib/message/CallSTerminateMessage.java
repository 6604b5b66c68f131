/*
 * Stand-in for the call SDK (the SDK can't be had): the summary left when a call ends.
 */
package io.rong.calllib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VCSummary")
public class CallSTerminateMessage extends MessageContent {

    private long duration;

    public long getDuration() {
        return duration;
    }
}
