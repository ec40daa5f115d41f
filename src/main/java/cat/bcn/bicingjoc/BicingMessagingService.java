/*
 * Turns each received push into the notification dialog screen, passing on only its message data
 * field; NEW_TASK is needed because a service has no task of its own.
 */
package cat.bcn.bicingjoc;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cat.bcn.bicingjoc.ui.NotificationDialogActivity;

/**
 * Receives the pushes and shows their message in the notification dialog
 */
public class BicingMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(this, NotificationDialogActivity.class);
        // A push without that key gives a null extra.
        intent.putExtra("message", message.getData().get("message"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
