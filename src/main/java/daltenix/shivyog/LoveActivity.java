/*
 * Shows the question section as three swipeable tabs fed by a fixed fragment array, with a
 * floating button that opens NewLoveActivity for a new post. The back key, the system back
 * callback and the action bar Up button all send the user to FrontActivity with the clear-top and
 * single-top flags, so an existing FrontActivity further down the task is brought forward and the
 * activities above it are removed.
 */
package daltenix.shivyog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import daltenix.shivyog.fragment.MyLoveFragment;
import daltenix.shivyog.fragment.QuestionByStarsFragment;
import daltenix.shivyog.fragment.RecentQuestionFragment;

public class LoveActivity extends BaseActivity {

    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * super is not called, so the default finish is skipped; this activity leaves the stack only
     * through the clear-top launch of FrontActivity.
     */
    @Override
    public void onBackPressed() {

        Intent myIntent = new Intent(LoveActivity.this, FrontActivity.class);
        myIntent.putExtra("exit", true); //Optional parameters
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LoveActivity.this.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlayout);

        isNetworkAvailable();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            getSupportActionBar().setTitle("Question");
        } catch (Exception e) {

        }

        // Each fragment is built once when the adapter is created, and getItem hands back those
        // same instances by position. titles must stay the same length and order as fragments
        // because both arrays use the same index: 0 is Recent, 1 is Top, 2 is My.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            private final Fragment[] fragments = new Fragment[] {
                    new RecentQuestionFragment(),
                    new QuestionByStarsFragment(),
                    new MyLoveFragment()
            };
            private final String[] titles = new String[] { "Recent", "Top", "My" };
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
        };

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and labels each tab from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.fab_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoveActivity.this, NewLoveActivity.class));
            }
        });
    }


    /**
     * Returning true marks the back key as handled, so super's default back handling is bypassed
     * for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent refresh = new Intent(this,FrontActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(refresh);
            return true;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case only starts FrontActivity and then falls through to super, whose result is
        // returned.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent refresh = new Intent(this,FrontActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(refresh);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
