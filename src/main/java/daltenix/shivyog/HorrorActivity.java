/*
 * Experience section screen: gives SectionActivity the title Experience and NewHorrorActivity as
 * the new-post screen, and supplies the Recent, Top and My lists in that tab order.
 */
package daltenix.shivyog;

import android.support.v4.app.Fragment;

import daltenix.shivyog.fragment.ExperienceByStarsFragment;
import daltenix.shivyog.fragment.ExperienceFragment;
import daltenix.shivyog.fragment.UserExperienceFragment;

/** The Experience section's tab screen. */
public class HorrorActivity extends SectionActivity {

    public HorrorActivity() {
        super("Experience", NewHorrorActivity.class);
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[] { new ExperienceFragment(), new ExperienceByStarsFragment(), new UserExperienceFragment() };
    }
}
