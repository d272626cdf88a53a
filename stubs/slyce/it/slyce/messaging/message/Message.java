// Stand-in for SlyceMessaging's Message: a chat message's side, time and avatar.
package it.slyce.messaging.message;

public class Message {

    private MessageSource source;
    private long date;
    private String avatarUrl;

    public MessageSource getSource() {
        return source;
    }

    public void setSource(MessageSource source) {
        this.source = source;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
