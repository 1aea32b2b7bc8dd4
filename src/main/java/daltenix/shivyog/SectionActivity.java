/*
 * Shared tab screen of the four sections: a subclass passes its title and new-post screen to the
 * constructor and supplies its lists through createFragments. onCreate puts those lists in a
 * ViewPager with fixed tab titles, links the tab bar to it and wires the add button to the
 * new-post screen. Back and the action bar's up arrow both lead to FrontActivity.
 */
package daltenix.shivyog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

/**
 * The tab screen of a section: its Recent, Top and My lists, and the button for a new post.
 */
public abstract class SectionActivity extends BaseActivity {
    private final String title;
    private final Class<?> newPostScreen;

    protected SectionActivity(String title, Class<?> newPostScreen) {
        this.title = title;
        this.newPostScreen = newPostScreen;
    }

    /** The lists of the Recent, Top and My tabs. */
    protected abstract Fragment[] createFragments();

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings back the existing FrontActivity, finishing the screens
        // above it, and hands it this intent rather than creating a new one. super is not called,
        // so Back does not simply finish this screen.
        Intent intent = new Intent(this, FrontActivity.class);
        intent.putExtra("exit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlayout);
        isNetworkAvailable();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // The lists are built once per adapter. titles is read by the same position, so
            // createFragments must return no more than three lists, in the order Recent, Top, My,
            // or getPageTitle goes out of bounds.
            private final Fragment[] fragments = createFragments();
            private final String[] titles = { "Recent", "Top", "My" };

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        findViewById(R.id.fab_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SectionActivity.this, newPostScreen));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
