package daltenix.shivyog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.g;
import android.support.v4.app.p;
import android.support.v4.view.ViewPager;
import android.support.v7.app.d;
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
    private SharedPreferences prefs;
    private View dialogView;
    private p pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onBackPressed() {
        Intent intent3=new Intent(InspireActivity.this, FrontActivity.class);
        intent3.putExtra("exit",true);
        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlayout);
        m();
        g().c(true);
        try {
            g().a("Events");}catch (Exception e){}
        pagerAdapter = new p(f()) {
            private final g[] pages = { new EventsFragment(), new EventsByStarsFragment(),new MyInspireFragment() };
            private final String[] titles = { "Recent", "Top" , "My"};
            // overriding getPageTitle()
            @Override
            public CharSequence c(int position) {
                return titles[position];
            }

            @Override
            public g a(int position) {
                return pages[position];
            }

            @Override
            public int b() {
                return pages.length;
            }
        };
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        View fab = this.findViewById(R.id.fab_new_post);
        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Check if membership registered
                prefs = getSharedPreferences("MyPrefs3",0);
                String Myvalue = prefs.getString("Myvalue",null);
                if (Myvalue != "" && Myvalue != null) {
                    startActivity(new Intent(getApplicationContext(),NewInspireStoryActivity.class));
                }
                else {
                    // Inflate and set the layout for the dialog
                    // Pass null as the parent view because its going in the dialog layout
                    LayoutInflater inflater = getLayoutInflater();
                    dialogView = inflater.inflate(R.layout.prompt, null);
                    final EditText codefield = (EditText) dialogView.findViewById(R.id.code);
                    d.a_2 builder = new d.a_2(InspireActivity.this);
                    builder.a("Enter Office Member Code");
                    builder.b(dialogView);
                    builder.a(false);
                    builder.b("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel button
                            dialog.cancel();
                        }
                    });
                    builder.a("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String code = codefield.getText().toString();
                            if (!TextUtils.isEmpty(code)) {
                                if (code.equals("<office-member-code>")) {
                                    SharedPreferences.Editor editor= prefs.edit();
                                    editor.putString("Myvalue", "Registered");
                                    editor.apply();
                                    com.google.firebase.messaging.a_2.a().a("admin"); // Only for office membership
                                    startActivity(new Intent(InspireActivity.this, NewInspireStoryActivity.class));
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),
                                            "Only for registered office member", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }});
                    // Create the AlertDialog object and show it
                    builder.b().show();
                }}
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(InspireActivity.this,FrontActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(InspireActivity.this,FrontActivity.class)); }
        return super.onOptionsItemSelected(item);
    }
}
