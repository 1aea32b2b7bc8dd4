/*
 * Runs once for each section and checks post editing. Asha writes a post and the detail screen's
 * Edit menu item is pressed; for the author this must start the section's update screen with the
 * post key. The tests then drive that screen and check the stored title and story, its Back
 * behaviour and the refusals.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;


/** The detail screen's Edit and the section's edit screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EditPostTest extends AppTest {

    private final Section section;
    private String key;

    public EditPostTest(Section section) {
        this.section = section;
    }

    /** Posts as Asha, then presses Edit on the detail screen as the given user (Asha if null). */
    private Activity pressEdit(String editor) {
        FirebaseUser author = signIn("Asha", "5550101");
        key = post(section, author, "Morning walk", 0);
        // signIn signs up a second user, who becomes the current user, so Edit is pressed by
        // someone other than the post's author.
        if (editor != null) {
            signIn(editor, "5550102");
        }
        Activity detail = Robolectric.buildActivity(section.detail,
                new Intent(context, section.detail).putExtra("post_key", key)).setup().get();
        idle();
        // The detail screen must report the Edit item as handled.
        assertTrue(detail.onOptionsItemSelected(new RoboMenuItem(R.id.edit)));
        return detail;
    }

    private Activity editScreen() {
        // The intent the detail screen started is checked and then used to build the update
        // screen, so the post key travels exactly as the app passes it.
        Intent intent = next(pressEdit(null));
        assertEquals(section.update.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("post_key"));
        Activity update = Robolectric.buildActivity(section.update, intent).setup().get();
        idle();
        return update;
    }

    private String stored(String field) {
        return read(section.node + "/" + key + "/" + field, String.class);
    }

    @Test
    public void authorEditsTitleAndStory() {
        Activity update = editScreen();
        EditText title = update.findViewById(R.id.title);
        EditText story = update.findViewById(R.id.story);
        assertEquals("Morning walk", title.getText().toString());
        assertEquals("Story of Morning walk", story.getText().toString());
        title.setText("Evening walk");
        story.setText("By the river");
        click(update.findViewById(R.id.update));
        assertEquals("Evening walk", stored("storytitle"));
        assertEquals("By the river", stored("storydetail"));
        assertTrue(update.isFinishing());
    }

    @Test
    public void backReturnsToOpenSectionScreen() {
        // Back on the update screen must start the section's tab screen with CLEAR_TOP set.
        // pressBack already fails if a second screen was started.
        Intent back = pressBack(editScreen());
        assertEquals(section.tabs.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void postDeletedWhileEditingLeavesScreenShowingIt() {
        Activity update = editScreen();
        // Removing the post while the screen is open must leave the fields as they were loaded.
        ref(section.node).child(key).removeValue();
        idle();
        assertEquals("Morning walk", ((EditText) update.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anotherUserMayNotEdit() {
        Activity detail = pressEdit("Ravi");
        assertEquals("Only Author can edit the post", toast());
        // The refusal shows a toast and starts no screen.
        assertNull(next(detail));
    }

    @Test
    public void emptyTitleOrStoryIsRequired() {
        Activity update = editScreen();
        EditText title = update.findViewById(R.id.title);
        EditText story = update.findViewById(R.id.story);
        title.setText("");
        story.setText("By the river");
        click(update.findViewById(R.id.update));
        assertEquals("Required", title.getError().toString());
        title.setText("Evening walk");
        story.setText("");
        click(update.findViewById(R.id.update));
        assertEquals("Required", story.getError().toString());
        // Neither failed attempt writes anything, and the screen stays open.
        assertEquals("Morning walk", stored("storytitle"));
        assertEquals("Story of Morning walk", stored("storydetail"));
        assertTrue(!update.isFinishing());
    }
}
