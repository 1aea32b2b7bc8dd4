/*
 * Opens the questions section the way the front menu does and reads the toast that opening leaves.
 * It does this once with the default network and once after the active network is removed, so the
 * warning must appear only in the second case.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A section screen warns when there is no network, and only then. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTest {

    private String openQuestionsToast() {
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        click(front.findViewById(R.id.question));
        // The intent the front screen started is replayed into LoveActivity, so it gets what a
        // real tap would send.
        Robolectric.buildActivity(LoveActivity.class, next(front)).setup();
        return toast();
    }

    @Test
    public void warnsOnlyWhenOffline() {
        signIn("Asha", "5550101");
        assertNull(openQuestionsToast());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(" Not Connected to Internet ", openQuestionsToast());
    }
}
