package io.rong.message;

import io.rong.imlib.model.MessageContent;

/** Stand-in for the Rong IM cloud client: a text message with its extra (the app keeps a link there). */
public class TextMessage extends MessageContent {
    private final String content;
    private final String extra;

    public TextMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return content;
    }
}
