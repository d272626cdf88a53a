// Stand-in for SlyceMessaging's UserSendsMessageListener: told what the user sends.
package it.slyce.messaging.listeners;

import android.net.Uri;

public interface UserSendsMessageListener {

    void onUserSendsTextMessage(String text);

    void onUserSendsMediaMessage(Uri imageUri);
}
