/*
 * Starts the splash screen and checks two effects. Firebase Database persistence is switched on,
 * and after a wait SignInActivity is started while the splash finishes.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The splash enables persistence and opens SignInActivity after about a second. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTest {

    @Test
    public void splashEnablesPersistenceThenOpensSignIn() throws Exception {
        // The static flag is cleared so state from an earlier activity in the same process does
        // not carry into this one.
        StartActivity.initialized = false;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Field persistence = FirebaseDatabase.class.getDeclaredField("persistenceEnabled");
        persistence.setAccessible(true);
        assertTrue((Boolean) persistence.get(FirebaseDatabase.getInstance()));
        // The splash's own thread hands over after about a second.
        for (int i = 0; i < 50 && shadowOf(start).peekNextStartedActivity() == null; i++) Thread.sleep(100);
        assertEquals(SignInActivity.class, nextClass(start));
        assertTrue(start.isFinishing());
    }
}
