package daltenix.shivyog;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import daltenix.shivyog.model.UserAccount;

/**
 * Shared set-up of the app tests: fresh stand-ins for every test, a signed-in user, posts written
 * the way the new-post screens write them, and short ways to read what the screen and the data show.
 */
public abstract class AppTest {

    /** The four sections: their nodes and the screens the app joins for each. */
    public enum Section {
        FEEDS("Feeds", "feedscomments", DailyActivity.class, NewDailyStoryActivity.class, DailyDetailActivity.class, DailyUpdate.class),
        EXPERIENCE("Experience", "experiencecomments", HorrorActivity.class, NewHorrorActivity.class, HorrorDetailActivity.class, HorrorUpdate.class),
        EVENTS("Events", "eventscomments", InspireActivity.class, NewInspireStoryActivity.class, InspireDetailActivity.class, InspireUpdate.class),
        QUESTION("Question", "questioncomments", LoveActivity.class, NewLoveActivity.class, LovesDetailActivity.class, LoveUpdate.class);

        public final String node;
        public final String comments;
        public final Class<? extends Activity> tabs, newPost, detail, update;

        Section(String node, String comments, Class<? extends Activity> tabs, Class<? extends Activity> newPost,
                Class<? extends Activity> detail, Class<? extends Activity> update) {
            this.node = node;
            this.comments = comments;
            this.tabs = tabs;
            this.newPost = newPost;
            this.detail = detail;
            this.update = update;
        }
    }

    protected Context context;

    /** The runs of a ParameterizedRobolectricTestRunner test: one for each section. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> sections() {
        List<Object[]> runs = new ArrayList<>();
        for (Section section : Section.values()) runs.add(new Object[] {section});
        return runs;
    }

    @Before
    public void resetStandIns() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stand-ins are process-wide singletons and outlive a test in the shared sandbox.
        Field db = FirebaseDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        FirebaseAuth.getInstance().signOut();
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        ((Set<?>) topics.get(FirebaseMessaging.getInstance())).clear();
        Robolectric.setupContentProvider(PicassoProvider.class, "daltenix.shivyog.com.squareup.picasso");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value stored at path, as the app's listeners would read it. */
    @SuppressWarnings("unchecked")
    protected static <T> T read(String path, final Class<T> type) {
        final Object[] result = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return (T) result[0];
    }

    /** Signs up a user, with the users/<uid> record and the mobile number SignInActivity keeps. */
    protected FirebaseUser signIn(String name, String mobile) {
        String email = name.toLowerCase().replace(' ', '.') + "." + UUID.randomUUID() + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        ref("users").child(user.getUid()).setValue(new UserAccount(name, email));
        context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).edit()
                .putString("jnumber", mobile).putString("kname", name).commit();
        idle();
        return user;
    }

    /** Writes a post under the section's node as the new-post screens do; returns its key. */
    protected String post(Section section, FirebaseUser author, String title, int stars) {
        String key = ref(section.node).push().getKey();
        Map<String, Object> post = new HashMap<>();
        post.put("uid", author.getUid());
        post.put("username", "Author " + author.getUid().substring(0, 4));
        post.put("number", "5550100");
        post.put("storytitle", title);
        post.put("storydetail", "Story of " + title);
        post.put("timestamp", System.currentTimeMillis() - 60_000);
        post.put("key", key);
        post.put("photo", photo().toString());
        post.put("starCount", stars);
        ref(section.node).child(key).setValue(post);
        idle();
        return key;
    }

    /** A small PNG file, as a picked image or a stored photo. */
    protected Uri photo() {
        try {
            File file = File.createTempFile("photo", ".png", context.getCacheDir());
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Class<?> nextClass(Activity activity) throws ClassNotFoundException {
        Intent intent = next(activity);
        return intent == null || intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Presses and releases the Back key as a screen in touch mode gets it, with no view focused;
     * returns the intent of the screen that Back starts.
     */
    protected static Intent pressBack(Activity activity) {
        KeyEvent.DispatcherState state = activity.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        Intent intent = next(activity);
        assertNull("Back started a second screen", next(activity));
        return intent;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
