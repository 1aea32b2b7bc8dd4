package daltenix.shivyog;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void a(d remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.a());
        // Data-only messages carry no notification part
        if (remoteMessage.b() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.b().a());
        }

    }
}
