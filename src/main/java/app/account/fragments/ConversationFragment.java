/*
 * Shows one private conversation in an embedded SlyceMessagingFragment and passes each text the
 * user sends to SecureHomeActivity.sendPrivateMessage. newInstance writes the conversation and
 * photo URL to static fields, so all instances share them and the latest call wins. onCreateView
 * turns that conversation into library messages, loads the other user's photo into the toolbar and
 * makes the photo open that user's profile. setConversation replaces every shown message and needs
 * onCreateView to have run first; addIncomingMessage appends one message from the other user and
 * does nothing before then.
 */
package app.account.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.util.DateFormatter;
import app.social.model.ConversationList;
import app.social.model.ConversationMessage;

import com.squareup.picasso.Picasso;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

import it.slyce.messaging.SlyceMessagingFragment;
import it.slyce.messaging.listeners.UserSendsMessageListener;
import it.slyce.messaging.message.Message;
import it.slyce.messaging.message.MessageSource;
import it.slyce.messaging.message.TextMessage;

import java.util.ArrayList;

public class ConversationFragment extends BaseFragment {

    /**
     * Static, so these outlive any one instance and are not kept in the arguments; a recreated
     * fragment sees whatever the last newInstance call stored.
     */
    private static ConversationList conversation;
    private static String profileUrl;
    SlyceMessagingFragment messagingFragment;
    ArrayList<Message> messages;

    /**
     * Converts each entry in order to a TextMessage with HTML removed from its text and its date
     * parsed by DateFormatter.
     */
    private ArrayList<Message> toMessages(ConversationList cl) {

        ArrayList<Message> result = new ArrayList<>();

        for (ConversationMessage m : cl.getConversationInfos()) {
            TextMessage msg = new TextMessage();
            msg.setText(Html.fromHtml(m.getMessage()).toString());

            // Type 2 is shown as the other user's message and type 1 as this user's; any other
            // type leaves the source unset.
            if (m.getMessageType() == 2)
                msg.setSource(MessageSource.EXTERNAL_USER);

            if (m.getMessageType() == 1)
                msg.setSource(MessageSource.LOCAL_USER);

            msg.setAvatarUrl("");

            msg.setDate(DateFormatter.parseMessageDate(m.getCreateDate()));
            result.add(msg);
        }

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes a fragment with the messaging id from the activity's fragment manager, if it
        // holds one, when this view is torn down.
        SlyceMessagingFragment f = (SlyceMessagingFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.messaging_fragment);

        if (f != null) {
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.remove(f);
            t.commit();
        }
    }

    @Override
    public void onPause() {
        Log.v("CONVERSATION FRAGMENT", "ON PAUSE");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("CONVERSATION FRAGMENT", "ON RESUME");
    }

    public static ConversationFragment newInstance(ConversationList cl,
                                                   String profileUrl, String fullName) {
        ConversationFragment conversationFragment = new ConversationFragment();

        ConversationFragment.conversation = cl;
        // fullName is accepted but not stored.
        ConversationFragment.profileUrl = profileUrl;

        return conversationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup fragmentContainer = (ViewGroup) inflater.inflate(
                R.layout.layout_fragment_conversation, container, false);

        applyProfileMode(HomeProfileMode.OTHERPROFILE);

        // The toolbar photo view is a static member of SecureHomeActivity, so the view shown is
        // whatever that field points to when this runs.
        Picasso.with(SecureHomeActivity.toolbarOtherProfilePic.getContext())
                .load(profileUrl)
                .placeholder(R.drawable.icon_defaultprofile)
                .into(SecureHomeActivity.toolbarOtherProfilePic);

        SecureHomeActivity.toolbarOtherProfilePic
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The id comes from SecureHomeActivity.conversationUserId at tap time, not
                        // from any value stored in this fragment.
                        addFragment(
                                OtherProfileFragment
                                        .newInstance(Integer
                                                .toString(SecureHomeActivity.conversationUserId)),
                                R.id.home_fragment_container);
                    }
                });

        // Found through the child fragment manager; the calls that follow assume it is present.
        messagingFragment = (SlyceMessagingFragment) getChildFragmentManager()
                .findFragmentById(R.id.messaging_fragment);

        messagingFragment.setPictureButtonVisible(false);

        messages = toMessages(conversation);
        messagingFragment.replaceMessages(messages);

        // Tells the library there is no older history to load for this conversation.
        messagingFragment.setMoreMessagesExist(false);

        messagingFragment.setUserSendsMessageListener(new UserSendsMessageListener() {

            @Override
            public void onUserSendsTextMessage(String message) {
                Log.d("inf", "******************************** " + message);
                SecureHomeActivity.sendPrivateMessage(message);
            }

            @Override
            public void onUserSendsMediaMessage(Uri imageUri) {
                // Media messages are only logged, and the picture button is hidden above.
                Log.d("inf", "******************************** " + imageUri);
            }
        });

        return fragmentContainer;
    }

    public void setConversation(ConversationList cl) {
        // Uses messagingFragment without a null check, so it must run after onCreateView.
        messages = toMessages(cl);

        messagingFragment.replaceMessages(messages);
    }

    public void addIncomingMessage(String message, String date) {

        if (messagingFragment != null) {
            TextMessage msg = new TextMessage();
            // The text is used as given; unlike toMessages, no HTML is removed.
            msg.setText(message);
            msg.setDate(DateFormatter.parseMessageDate(date));
            msg.setSource(MessageSource.EXTERNAL_USER);

            messagingFragment.addNewMessage(msg);
        }
    }
}
