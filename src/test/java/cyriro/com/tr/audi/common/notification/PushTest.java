/*
 * Checks the app's push handling against the replacement server. The first test drives the
 * messaging service directly and reads the shadowed notification manager: a data-only message
 * posts nothing, and a message with a notification part posts one whose tap opens the secure home
 * screen. The second test logs in through Harness, with the user's first push id registered by a
 * direct HTTP call before the code is entered. It then triggers the instance-id service and polls
 * until the server's record for user 4 holds the device's Firebase token.
 */
package cyriro.com.tr.audi.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cyriro.com.tr.audi.common.SessionManager;
import cyriro.com.tr.audi.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;
import host.AppTest;
import host.Harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void aNotificationMessageIsShownAndOpensHome() {
        AudiFirebaseMessagingService service = Robolectric.buildService(AudiFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification argument is null here, so only the data map reaches the service, and
        // the manager's list must stay empty afterwards.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("type", "CHAT"), null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("sender", null, new RemoteMessage.Notification("Yeni mesaj", "Merhaba", "default")));
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Yeni mesaj", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Merhaba", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; the shadow returns the Intent saved in it, so the
        // target activity and the extra can be read without firing it.
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(SecureHomeActivity.class.getName(), open.getComponent().getClassName());
        // The second message has no data map, yet the extra must carry the type sent in the
        // earlier data-only message.
        assertEquals("CHAT", open.getStringExtra("NotificationMessage"));
    }

    @Test
    public void aTokenRefreshRegistersThePushIdForTheUser() throws Exception {
        // Logged in from a device whose push id was another one.
        NonSecureHomeActivity login = Harness.openLogin();
        ((EditText) login.findViewById(R.id.login_phone)).setText("5551000004");
        // The code request goes straight to the API rather than through the screen's button, so
        // that it can name "old-push-id" as the device's push id; entering the code then makes
        // that the id the server holds for user 4.
        post("User/SendVerificationSmsCode", "{\"MobilePhoneNumber\":\"5551000004\",\"RegisterPushId\":\"old-push-id\",\"ChannelType\":1}");
        Harness.enterCode(login, Harness.server().lastSmsCode("5551000004"));
        Harness.waitFor("the token", new Callable<Boolean>() {
            public Boolean call() {
                return SessionManager.getInstance(RuntimeEnvironment.getApplication()).getToken() != null;
            }
        });
        assertEquals("old-push-id", Harness.server().pushIdOf(4));

        Robolectric.buildService(AudiFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        // The registration reaches the server asynchronously, so the test polls until the server's
        // push id for user 4 equals the current Firebase token.
        Harness.waitFor("the new push id", new Callable<Boolean>() {
            public Boolean call() {
                return FirebaseInstanceId.getInstance().getToken().equals(Harness.server().pushIdOf(4));
            }
        });
    }

    /**
     * Posts the JSON body to the replacement server's API path and fails the test unless the
     * answer contains ResponseState 1; setDoOutput alone makes HttpURLConnection send a POST.
     */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Harness.server().apiUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ResponseState\":1"));
    }
}
