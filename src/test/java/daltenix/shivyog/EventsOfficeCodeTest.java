/*
 * Checks the office-code dialog in front of the Events add button. A wrong code is refused, while
 * the right one opens the new-post screen, stores the registered flag and subscribes to the admin
 * topic.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events: the add button asks for the office member code first. */
@RunWith(RobolectricTestRunner.class)
public class EventsOfficeCodeTest extends AppTest {

    /**
     * Presses add, types the code into the dialog's code field and confirms with the positive
     * button.
     */
    private static void enterCode(View add, String code) {
        click(add);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void wrongCodeRefusedRightCodeRegisters() throws Exception {
        signIn("Asha", "5550101");
        AppCompatActivity screen = SectionScreensTest.open(Section.EVENTS);
        View add = screen.findViewById(R.id.fab_new_post);
        enterCode(add, "1234");
        assertEquals("Only for registered office member", toast());
        // A wrong code starts no screen and stores no Myvalue entry in MyPrefs3.
        assertNull(next(screen));
        assertNull(context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).getString("Myvalue", null));

        enterCode(add, "<office-member-code>");
        assertEquals(NewInspireStoryActivity.class, nextClass(screen));
        assertEquals("Registered", context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).getString("Myvalue", null));
        // The shared set-up clears the subscribed topics before each test, so admin can only come
        // from this confirmation.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("admin"));
    }
}
