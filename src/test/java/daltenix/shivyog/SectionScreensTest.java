/*
 * Covers a section's tab screen and provides the open() and rows() helpers that PostListTest
 * reuses. open() clicks the section's button on the front screen and starts the tab activity with
 * the intent that click produced. rows() switches the pager to a tab, lays out that tab's
 * RecyclerView at a fixed size and returns its children ordered by position. The test seeds posts
 * from two users and checks the title, tab names, the three lists, up and back navigation, and the
 * add button.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A section's tab screen, its three lists, its way back and its add button. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SectionScreensTest extends AppTest {
    /**
     * Indexed by Section.ordinal(), so this order must follow the order of the Section constants.
     */
    private static final int[] FRONT_BUTTONS = {R.id.feeds, R.id.experience, R.id.events, R.id.question};
    private final Section section;

    public SectionScreensTest(Section section) {
        this.section = section;
    }

    /** Opens the section's tab screen with the intent the front menu sends. */
    static AppCompatActivity open(Section section) {
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        click(front.findViewById(FRONT_BUTTONS[section.ordinal()]));
        // The intent the front screen started is replayed into the section's tab activity class.
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(section.tabs, next(front)).setup().get();
        idle();
        return screen;
    }

    /** The rows of a tab top to bottom, after selecting the tab and laying its list out. */
    static List<View> rows(AppCompatActivity screen, int tab) {
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(tab, false);
        idle();
        RecyclerView list = (RecyclerView) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tab).getView();
        // An exact 1080 by 20000 size gives room to lay out every row here, since RecyclerView
        // only creates children for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not match screen order, so rows are sorted by top edge; tops stay
        // within 0..20000, so the subtraction cannot overflow.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        return rows;
    }

    private static List<String> titles(AppCompatActivity screen, int tab) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(screen, tab)) titles.add(((TextView) row.findViewById(R.id.post_title)).getText().toString());
        return titles;
    }

    @Test
    public void screenShowsTabsListsAndLeadsOn() throws Exception {
        FirebaseUser other = signIn("Ravi", "5550102");
        // The last argument drives the Top tab: 5, 2 and 1 must give High, Middle, Low.
        post(section, other, "Middle", 2);
        FirebaseUser me = signIn("Asha", "5550101");
        post(section, me, "Low", 1);
        post(section, me, "High", 5);
        // Written before open() so the screen reads it when it starts.
        context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).edit().putString("Myvalue", "Registered").commit();
        AppCompatActivity screen = open(section);

        assertEquals(section.node, screen.getSupportActionBar().getTitle());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Recent", "Top", "My"), names);
        // Recent and My are checked only for membership; only Top has its order asserted.
        List<String> recent = titles(screen, 0);
        assertEquals(3, recent.size());
        assertTrue(recent.containsAll(Arrays.asList("Middle", "Low", "High")));
        assertEquals(Arrays.asList("High", "Middle", "Low"), titles(screen, 1));
        // My holds just the signed-in user's two posts, not Ravi's.
        List<String> mine = titles(screen, 2);
        assertEquals(2, mine.size());
        assertTrue(mine.containsAll(Arrays.asList("Low", "High")));

        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(FrontActivity.class, nextClass(screen));
        screen.onBackPressed();
        assertEquals(FrontActivity.class, nextClass(screen));
        // CLEAR_TOP makes back return to an existing FrontActivity instead of stacking a new one.
        Intent back = pressBack(screen);
        assertEquals(FrontActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        click(screen.findViewById(R.id.fab_new_post));
        assertEquals(section.newPost, nextClass(screen));
    }
}
