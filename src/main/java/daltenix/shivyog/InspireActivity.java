/*
 * Shows a three-tab pager of event lists and lets only a registered member open the new-post
 * screen. onCreate builds a pager adapter over a fixed array of three fragments, and their
 * parallel titles label the tab strip, so the two arrays must keep the same length and order. The
 * floating button reads "Myvalue" from the "MyPrefs3" preferences. If that value is set it opens
 * NewInspireStoryActivity; otherwise a dialog asks for a code, and a matching code stores
 * "Registered", subscribes to the "admin" topic and opens the same screen. The back key, the back
 * gesture and the up arrow all go through onBackPressed to FrontActivity.
 */
package daltenix.shivyog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import daltenix.shivyog.fragment.EventsByStarsFragment;
import daltenix.shivyog.fragment.EventsFragment;
import daltenix.shivyog.fragment.MyInspireFragment;

public class InspireActivity extends BaseActivity {
    /**
     * Assigned inside the button's click handler before the dialog is built, and the OK handler
     * then writes through it, so it is always set before that write.
     */
    private SharedPreferences prefs;
    /**
     * Holds the prompt view inflated most recently; each click that shows the dialog replaces it
     * with a new one.
     */
    private View dialogView;
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onBackPressed() {
        // Nothing is finished here. The activity starts FrontActivity with CLEAR_TOP and
        // SINGLE_TOP, which brings an existing instance on the back stack forward and clears the
        // activities above it, this one included; the "exit" extra goes with the intent.
        Intent intent3=new Intent(InspireActivity.this, FrontActivity.class);
        intent3.putExtra("exit",true);
        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlayout);
        // The returned value is ignored here, so the screen loads whether or not a network is
        // reported.
        isNetworkAvailable();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getSupportActionBar().setTitle("Events");}catch (Exception e){}
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Each fragment is created once per adapter and handed back for every request of its
            // index: 0 is "Recent", 1 is "Top" and 2 is "My".
            private final Fragment[] pages = { new EventsFragment(), new EventsByStarsFragment(),new MyInspireFragment() };
            private final String[] titles = { "Recent", "Top" , "My"};
            // overriding getPageTitle()
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                // The count comes from pages, so titles needs at least as many entries or
                // getPageTitle would index past its end.
                return pages.length;
            }
        };
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per page and takes each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        View fab = this.findViewById(R.id.fab_new_post);
        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Check if membership registered
                prefs = getSharedPreferences("MyPrefs3",0);
                String Myvalue = prefs.getString("Myvalue",null);
                // getString falls back to null when no value was ever stored, so an unregistered
                // device takes the else branch and sees the code prompt.
                if (Myvalue != "" && Myvalue != null) {
                    startActivity(new Intent(getApplicationContext(),NewInspireStoryActivity.class));
                }
                else {
                    // Inflate and set the layout for the dialog
                    // Pass null as the parent view because its going in the dialog layout
                    LayoutInflater inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.prompt, null);
                    final EditText codefield = (EditText) dialogView.findViewById(R.id.code);
                    AlertDialog.Builder builder = new AlertDialog.Builder(InspireActivity.this);
                    builder.setTitle("Enter Office Member Code");
                    builder.setView(dialogView);
                    // The dialog cannot be cancelled, so only its two buttons close it.
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel button
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String code = codefield.getText().toString();
                            // AlertDialog buttons dismiss the dialog on their own, so an empty
                            // entry simply closes it with no message.
                            if (!TextUtils.isEmpty(code)) {
                                // A match stores "Registered", so later clicks pass the check
                                // above and skip the prompt; any other non-empty entry only shows
                                // a toast.
                                if (code.equals("<office-member-code>")) {
                                    SharedPreferences.Editor editor= prefs.edit();
                                    editor.putString("Myvalue", "Registered");
                                    // apply updates the in-memory preferences at once and writes
                                    // them to disk in the background.
                                    editor.apply();
                                    // Subscribes this device to the "admin" Firebase Cloud
                                    // Messaging topic, so it receives messages sent to that topic.
                                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("admin"); // Only for office membership
                                    startActivity(new Intent(InspireActivity.this, NewInspireStoryActivity.class));
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),
                                            "Only for registered office member", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }});
                    // Create the AlertDialog object and show it
                    builder.create().show();
                }}
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Returning true consumes the back key, so the default finish never runs and onBackPressed
        // navigates instead.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow takes the same route as back, and the item is still passed on to super
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed(); }
        return super.onOptionsItemSelected(item);
    }
}
