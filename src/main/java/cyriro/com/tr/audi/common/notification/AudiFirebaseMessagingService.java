/*
 * Handles incoming FCM messages. It logs the sender, the data payload and the notification body,
 * then turns the notification payload into a system notification that opens SecureHomeActivity
 * with a "CHAT" extra. Data-only messages are logged but produce no notification. On Android O and
 * later, channel "10001" is created before posting. Every post uses notification id 0, so a new
 * notification replaces the previous one.
 */
package cyriro.com.tr.audi.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.commons.lang3.StringUtils;

import cyriro.com.tr.audi.home.activity.SecureHomeActivity;
import cyriro.com.tr.audiinttranet.R;

public class AudiFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = AudiFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Called even for data-only messages; showNotification returns early when the payload is
        // null.
        showNotification(remoteMessage.getNotification());
    }

    private void showNotification(RemoteMessage.Notification notification) {
        // Data-only messages carry no notification payload
        if (notification == null) {
            return;
        }

        Intent resultIntent = new Intent(getApplicationContext(), SecureHomeActivity.class);
        // The extra is always "CHAT", whatever the message contains.
        resultIntent.putExtra("NotificationMessage", "CHAT");
        // CLEAR_TOP with SINGLE_TOP reuses an existing SecureHomeActivity in the task and drops
        // activities above it, instead of stacking a new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT makes the pending intent usable once. Request code 0 is shared by all
        // posts.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id passed to the builder is ignored before Android O, where channels do not
        // exist.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "10001");
        notificationBuilder.setSmallIcon(R.drawable.logo_rings);
        notificationBuilder.setContentText(notification.getBody());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(resultPendingIntent);

        //Setup notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its lights or vibration
            // settings, so these values apply only when the channel is first created.
            NotificationChannel notificationChannel = new NotificationChannel("10001",
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Entries alternate between wait and vibrate durations in milliseconds, starting with
            // a 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationBuilder.setChannelId("10001");

            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Set sound if available
        if (!StringUtils.isEmpty(notification.getSound())) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        //Set display title
        if (!StringUtils.isEmpty(notification.getTitle()))
            notificationBuilder.setContentTitle(notification.getTitle());
        else
            notificationBuilder.setContentTitle(getString(R.string.app_name));

        //Send notification
        notificationManager.notify(0, notificationBuilder.build());

    }
}
