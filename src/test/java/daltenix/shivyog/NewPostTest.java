/*
 * Drives each section's new-post screen under Robolectric and checks what it writes to the
 * database. A test opens the section's new-post activity and may return a photo through the image
 * chooser. It then fills in the title and detail, presses submit, reads the section's node back
 * and checks the toast. The parameterized runner builds one instance per Section, so the expected
 * toasts and topic subscription depend on that section.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** A new post with title, detail and picked image goes under the section's node. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NewPostTest extends AppTest {

    /**
     * Fixed for each instance by the runner; it picks the activity class, the database node and
     * the expected messages.
     */
    private final Section section;

    public NewPostTest(Section section) {
        this.section = section;
    }

    private Activity open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up by id.
        return Robolectric.buildActivity(section.newPost, new Intent(context, section.newPost)).setup().get();
    }

    private void submit(Activity activity, String title, String detail) {
        ((EditText) activity.findViewById(R.id.storytitle)).setText(title);
        ((EditText) activity.findViewById(R.id.storydetail)).setText(detail);
        // Both texts are set before the click so the submit handler sees them.
        click(activity.findViewById(R.id.submit_biodata));
    }

    private void pickPhoto(Activity activity) {
        click(activity.findViewById(R.id.storyphoto));
        // The photo button starts an activity for result; its intent is captured here so the
        // result goes back to that same request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Sends RESULT_OK with the photo URI as the data, as a gallery pick would; idle() then
        // runs whatever the activity posted in response.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo()));
        idle();
    }

    /** Feeds (NewDailyStoryActivity) does not subscribe to the post's topic; the other three do. */
    @Test
    @SuppressWarnings("unchecked")
    public void postGoesUnderSectionWithPhotoNameAndTopic() {
        FirebaseUser user = signIn("Meera Rao", "5550142");
        Activity activity = open();
        pickPhoto(activity);
        // Taken before submit so the stored timestamp is bounded on both sides: with before=1000
        // and a later check at 1050, any stamp from 1000 to 1050 passes.
        long before = System.currentTimeMillis();
        submit(activity, "Morning walk", "Saw the sunrise");

        // The node is read as a map keyed by push key; one entry proves the submit wrote exactly
        // once.
        Map<String, Object> posts = read(section.node, Map.class);
        assertEquals(1, posts.size());
        String key = posts.keySet().iterator().next();
        Map<String, Object> post = (Map<String, Object>) posts.get(key);
        assertEquals("Morning walk", post.get("storytitle"));
        assertEquals("Saw the sunrise", post.get("storydetail"));
        assertEquals("Meera Rao", post.get("username"));
        assertEquals("5550142", post.get("number"));
        assertEquals(user.getUid(), post.get("uid"));
        // The post stores its own key, which must equal the key it is filed under.
        assertEquals(key, post.get("key"));
        assertEquals(0L, post.get("starCount"));
        Uri photo = Uri.parse((String) post.get("photo"));
        assertEquals("file", photo.getScheme());
        assertTrue(new File(photo.getPath()).isFile());
        long timestamp = (Long) post.get("timestamp");
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
        // Compares two booleans: for FEEDS the key must not be a subscribed topic, and for every
        // other section it must be.
        assertEquals(section != Section.FEEDS, FirebaseMessaging.getInstance().getSubscribedTopics().contains(key));
        assertEquals(success(), toast());
    }

    private String success() {
        // EVENTS words its success toast differently from the other sections.
        return section == Section.EVENTS ? "Post Posted Successfully" : "Posted Successfully";
    }

    @Test
    public void failedUploadShowsErrorNotSuccess() throws Exception {
        signIn("Meera Rao", "5550142");
        Activity activity = open();
        pickPhoto(activity);
        // A file where the section's storage folder belongs: the upload cannot be stored.
        File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + section.node);
        File aside = new File(folder.getPath() + ".aside");
        folder.getParentFile().mkdirs();
        // An existing folder is moved aside rather than deleted so the finally block can put it
        // back; if none exists there is nothing to move.
        assertTrue(!folder.exists() || folder.renameTo(aside));
        try {
            assertTrue(folder.createNewFile());
            submit(activity, "Morning walk", "Saw the sunrise");
            // The actual toast is the assertion message, so a failure shows what was displayed.
            assertTrue(toast(), toast().startsWith("Error: Could not"));
            assertFalse(ShadowToast.showedToast(success()));
            assertNull(read(section.node, Object.class));
        } finally {
            // Runs even when an assertion fails: the blocking file goes, then any saved folder is
            // renamed back.
            folder.delete();
            aside.renameTo(folder);
        }
    }

    @Test
    public void missingTitleDetailOrImageWritesNothing() {
        signIn("Meera Rao", "5550142");
        Activity activity = open();
        // Each of the first two submits leaves one field empty and must mark it "Required". The
        // third has both texts but no photo, so only the missing-image toast appears.
        submit(activity, "", "Saw the sunrise");
        assertEquals("Required", String.valueOf(((EditText) activity.findViewById(R.id.storytitle)).getError()));
        submit(activity, "Morning walk", "");
        assertEquals("Required", String.valueOf(((EditText) activity.findViewById(R.id.storydetail)).getError()));
        submit(activity, "Morning walk", "Saw the sunrise");
        assertEquals(section == Section.FEEDS ? "Please upload a image." : "Please upload a image for your post.", toast());
        assertNull(read(section.node, Object.class));
    }
}
