/*
 * Holds one message whose sender, target, content and send time are fixed; only the received time
 * can be set.
 */
package io.rong.imlib.model;

/** Stand-in for the Rong IM cloud client: one message, as the server delivers it. */
public class Message {
    private final String senderUserId;
    private final String targetId;
    private final MessageContent content;
    private final long sentTime;
    private long receivedTime;

    public Message(String senderUserId, String targetId, MessageContent content, long sentTime) {
        this.senderUserId = senderUserId;
        this.targetId = targetId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Override
    public String toString() {
        return "Message{from=" + senderUserId + ", to=" + targetId + ", content=" + content + "}";
    }
}
