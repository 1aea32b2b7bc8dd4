/*
 * Exercises the star toggle and the long-press delete on rows of each section's list, using the
 * open and rows helpers from SectionScreensTest. Star clicks are checked through starCount and the
 * per-user stars entry in the database. Deletes go through the confirmation dialog and are judged
 * by the toast and by whether the post's path still reads back.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Map;

/** Starring a post and deleting one by long press, in each section's list. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PostListTest extends AppTest {
    private final Section section;

    public PostListTest(Section section) {
        this.section = section;
    }

    private View firstRow() {
        // First row of tab 0; when the section holds one post, that row is the post.
        return SectionScreensTest.rows(SectionScreensTest.open(section), 0).get(0);
    }

    /** Long-presses the row, confirms "Delete" and returns the toast. */
    private static String delete(View row) {
        // performLongClick returns true only when a listener consumed the press.
        assertTrue("The long press is consumed, so no click opens the post", row.performLongClick());
        AlertDialog dialog = dialog();
        assertEquals("Delete this Post", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming runs the delete; its toast is what callers compare.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return toast();
    }

    @Test
    public void starTogglesUsersStar() {
        FirebaseUser me = signIn("Asha", "5550101");
        String path = section.node + "/" + post(section, me, "Sunrise", 0);
        View star = firstRow().findViewById(R.id.post_like_icon);
        // The first click adds the user's stars entry and sets the count to 1; the second removes
        // the entry and returns the count to 0.
        click(star);
        assertEquals(Long.valueOf(1), read(path + "/starCount", Long.class));
        assertEquals(Boolean.TRUE, read(path + "/stars/" + me.getUid(), Boolean.class));
        click(star);
        assertEquals(Long.valueOf(0), read(path + "/starCount", Long.class));
        assertNull(read(path + "/stars/" + me.getUid(), Boolean.class));
    }

    @Test
    public void authorDeletesOwnPost() {
        String path = section.node + "/" + post(section, signIn("Asha", "5550101"), "Sunrise", 0);
        // Tab 2 is the "My" list, which holds the signed-in author's own post.
        assertEquals("Deleted Successfully.", delete(SectionScreensTest.rows(SectionScreensTest.open(section), 2).get(0)));
        assertNull(read(path, Map.class));
    }

    @Test
    public void othersRefusedUnlessRegistered() {
        String path = section.node + "/" + post(section, signIn("Asha", "5550101"), "Sunrise", 0);
        signIn("Ravi", "5550102");
        View row = firstRow();
        assertEquals("! That's not posted by you.", delete(row));
        assertNotNull(read(path, Map.class));
        // Storing "Registered" under "Myvalue" in "MyPrefs3" lets a non-author delete; the same
        // row is used again after the refusal.
        context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).edit().putString("Myvalue", "Registered").commit();
        assertEquals("Deleted Successfully.", delete(row));
        assertNull(read(path, Map.class));
    }
}
