/*
 * Checks each section's post-detail screen against one stored post. open() signs in an author,
 * writes a post to the section and starts the detail activity with the post's key in the
 * "post_key" extra. It then lets pending work run. The tests read the shown fields, follow call,
 * share, up and back, and delete the post while the screen stays open.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;


/** The post-detail screen of each section. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PostDetailTest extends AppTest {

    private final Section section;
    /**
     * Set only by open(), so tests use it after calling open().
     */
    private FirebaseUser author;

    public PostDetailTest(Section section) {
        this.section = section;
    }

    private Activity open() {
        author = signIn("Asha", "5550101");
        String key = post(section, author, "Morning walk", 0);
        Activity detail = Robolectric.buildActivity(section.detail,
                new Intent(context, section.detail).putExtra("post_key", key)).setup().get();
        // Runs posted work so data the screen loaded is on its views before the checks.
        idle();
        return detail;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPostAndCallsAndShares() {
        Activity detail = open();
        // A uid starting "abcd" gives the expected name "Author abcd".
        String name = "Author " + author.getUid().substring(0, 4);
        assertEquals(name, text(detail, R.id.author));
        assertEquals("Morning walk", text(detail, R.id.title));
        assertEquals("Story of Morning walk", text(detail, R.id.story));
        assertEquals(author.getUid(), text(detail, R.id.id));
        assertEquals("5550100", text(detail, R.id.pusernum));

        click(detail.findViewById(R.id.call));
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI.
        assertEquals("tel:5550100", dial.getDataString());

        click(detail.findViewById(R.id.share));
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(name) && shared.contains("Morning walk"));
    }

    @Test
    public void upAndBackLeadToSectionScreen() throws Exception {
        Activity detail = open();
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // The home item and onBackPressed must both start the section's tab screen.
        assertEquals(section.tabs, nextClass(detail));
        detail.onBackPressed();
        assertEquals(section.tabs, nextClass(detail));
        Intent back = pressBack(detail);
        assertEquals(section.tabs.getName(), back.getComponent().getClassName());
        assertTrue("Back returns to the open section screen", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void postDeletedWhileOpenLeavesScreenShowingIt() {
        Activity detail = open();
        // Removes the post from the database while the screen shows it; the title must remain, so
        // the screen keeps its views when the data disappears.
        ref(section.node).child(detail.getIntent().getStringExtra("post_key")).removeValue();
        idle();
        assertEquals("Morning walk", text(detail, R.id.title));
    }
}
