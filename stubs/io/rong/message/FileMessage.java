/*
 * Stand-in for the IM SDK (the SDK can't be had): a file message; its URL is set once uploaded.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:File")
public class FileMessage extends MessageContent {

    private String name;
    private String fileUrl;

    public static FileMessage obtain(String name, String fileUrl) {
        FileMessage message = new FileMessage();
        message.name = name;
        message.fileUrl = fileUrl;
        return message;
    }

    public String getName() {
        return name;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
