/*
 * Starts the messaging service with a sender and an optional notification body, and checks the
 * lines it logs under its tag.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The messaging service logs the sender and the notification body. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest extends AppTest {

    private List<String> receive(String from, String body) {
        // The log is cleared first, so each call returns only what this delivery logged.
        ShadowLog.clear();
        Intent intent = new Intent(context, MyFirebaseMessagingService.class)
                .putExtra("from", from);
        if (body != null) intent.putExtra("gcm.notification.body", body);
        // create() and then startCommand pass the intent to the service as its start command.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void logsSenderAndBody() {
        assertEquals(List.of("From: /topics/all", "Notification Message Body: New post"), receive("/topics/all", "New post"));
        // With no body extra, only the sender line is logged.
        assertEquals(List.of("From: 12345"), receive("12345", null));
    }
}
