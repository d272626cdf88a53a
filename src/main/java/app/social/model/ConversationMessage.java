/*
 * Gson model of one message, with sender and recipient held as nested participant objects. Getters
 * exist only for create date, message text and message type. createDatePresent, fromUser and
 * toUser are filled by Gson but cannot be read from outside.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

public class ConversationMessage {

    public String getCreateDate() {
        return createDate;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    @SerializedName("CreateDatePresent")
    private String createDatePresent;

    @SerializedName("CreateDate")
    private String createDate;

    @SerializedName("FromUser")
    private MessageParticipant fromUser;

    @SerializedName("Message")
    private String message;

    @SerializedName("MessageType")
    private int messageType;

    @SerializedName("ToUser")
    private MessageParticipant toUser;

    /**
     * Private nested type, so participant id, name, surname and phone number can be reached only
     * inside this class.
     */
    private class MessageParticipant {

        @SerializedName("UserId")
        private int userId;

        @SerializedName("Name")
        private String name;

        @SerializedName("Surname")
        private String surname;

        @SerializedName("MobilePhoneNumber")
        private String mobilePhoneNumber;

    }
}
