/*
 * Feeds section screen: hands SectionActivity its title and new-post screen, and supplies the
 * three lists that fill the Recent, Top and My tabs.
 */
package daltenix.shivyog;

import android.support.v4.app.Fragment;

import daltenix.shivyog.fragment.FeedsByStarsFragment;
import daltenix.shivyog.fragment.FeedsFragment;
import daltenix.shivyog.fragment.UserFeedsFragment;

/** The Feeds section's tab screen. */
public class DailyActivity extends SectionActivity {

    public DailyActivity() {
        super("Feeds", NewDailyStoryActivity.class);
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[] { new FeedsFragment(), new FeedsByStarsFragment(), new UserFeedsFragment() };
    }
}
