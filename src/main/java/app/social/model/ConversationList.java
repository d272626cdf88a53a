/*
 * Gson wrapper for the ConversationInfos list of messages; Gson leaves the list null when the key
 * is absent.
 */
package app.social.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConversationList {

    public List<ConversationMessage> getConversationInfos() {
        return conversationInfos;
    }

    @SerializedName("ConversationInfos")
    private List<ConversationMessage> conversationInfos;
}
