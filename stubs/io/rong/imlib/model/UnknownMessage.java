/*
 * Stand-in for the IM SDK (the SDK can't be had): the content of a message whose object name has
 * no registered type; it keeps the raw JSON.
 */
package io.rong.imlib.model;

public class UnknownMessage extends MessageContent {

    private String json;

    public UnknownMessage(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
