/*
 * Checks that each front-menu button opens its section's tab screen.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The front menu opens each of the four section screens. */
@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest extends AppTest {

    @Test
    public void menuOpensEachSection() throws Exception {
        signIn("Asha", "5550101");
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        int[] buttons = {R.id.feeds, R.id.experience, R.id.events, R.id.question};
        // buttons follows the order of Section.values(), and nextClass takes each started intent
        // off the queue, so each pass sees only its own click.
        for (int i = 0; i < buttons.length; i++) {
            click(front.findViewById(buttons[i]));
            assertEquals(Section.values()[i].tabs, nextClass(front));
        }
    }
}
