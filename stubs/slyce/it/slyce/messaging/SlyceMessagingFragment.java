// Stand-in for SlyceMessaging's SlyceMessagingFragment (as a support Fragment): a chat screen built
// in code, a vertical list of its messages (each text in its own TextView, local user's on the
// right, the other side's on the left, with the date under it), a text box and a send button.
package it.slyce.messaging;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.slyce.messaging.listeners.UserSendsMessageListener;
import it.slyce.messaging.message.Message;
import it.slyce.messaging.message.MessageSource;
import it.slyce.messaging.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlyceMessagingFragment extends Fragment {

    private final List<Message> messages = new ArrayList<>();
    private UserSendsMessageListener listener;
    private LinearLayout messageList;
    private ScrollView scrollView;

    public void setUserSendsMessageListener(UserSendsMessageListener listener) {
        this.listener = listener;
    }

    /** There is no picture button here; only text is sent. */
    public void setPictureButtonVisible(boolean visible) {
    }

    /** Earlier messages are never loaded on demand here. */
    public void setMoreMessagesExist(boolean moreMessagesExist) {
    }

    public void replaceMessages(List<? extends Message> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        if (messageList != null) {
            messageList.removeAllViews();
            for (Message m : messages) {
                show(m);
            }
        }
    }

    public void addNewMessage(Message message) {
        messages.add(message);
        if (messageList != null) {
            show(message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(getContext());
        messageList = new LinearLayout(getContext());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setText("Gönder");
        inputRow.addView(send);
        root.addView(inputRow);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                input.setText("");
                TextMessage message = new TextMessage();
                message.setText(text);
                message.setSource(MessageSource.LOCAL_USER);
                message.setDate(System.currentTimeMillis());
                addNewMessage(message);
                if (listener != null) {
                    listener.onUserSendsTextMessage(text);
                }
            }
        });

        for (Message m : messages) {
            show(m);
        }
        return root;
    }

    /**
     * Each message is drawn here as two plain TextViews, the text and then its date, with no
     * avatar, unlike SlyceMessaging, which shows the sender's avatar beside the message.
     */
    private void show(Message message) {
        int gravity = message.getSource() == MessageSource.LOCAL_USER ? Gravity.END : Gravity.START;

        TextView textView = new TextView(getContext());
        // A message that is not a TextMessage shows as empty text in this stub, unlike
        // SlyceMessaging, which draws other message kinds, such as pictures, in views of their
        // own.
        textView.setText(message instanceof TextMessage ? ((TextMessage) message).getText() : "");
        textView.setGravity(gravity);
        messageList.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView dateView = new TextView(getContext());
        dateView.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(message.getDate())));
        dateView.setTextColor(Color.GRAY);
        dateView.setTextSize(10);
        dateView.setGravity(gravity);
        messageList.addView(dateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
