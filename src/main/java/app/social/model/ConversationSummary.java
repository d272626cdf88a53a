/*
 * Gson model of one conversation entry. It holds a count, the latest private message and the
 * ChatUser on the other side, each read through its own getter.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class ConversationSummary {

    @SerializedName("Count")
    private int count;

    @SerializedName("MessagePrivateConversation")
    private PrivateMessage messagePrivateConversation;

    @SerializedName("User")
    private ChatUser user;


    public int getCount() {
        return count;
    }

    public PrivateMessage getMessagePrivateConversation() {
        return messagePrivateConversation;
    }

    public ChatUser getUser() {
        return user;
    }

    /**
     * Public inner class, so code outside this class gets instances only through
     * getMessagePrivateConversation; messageType is parsed but has no getter.
     */
    public class PrivateMessage {

        @SerializedName("CreateDate")
        private String createDate;

        @SerializedName("Message")
        private String message;

        public String getCreateDate() {
            return createDate;
        }

        public String getMessage() {
            return message;
        }

        @SerializedName("MessageType")
        private int messageType;
    }
}
