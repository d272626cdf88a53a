// Stand-in for SlyceMessaging's TextMessage: a chat message made of text.
package it.slyce.messaging.message;

public class TextMessage extends Message {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
