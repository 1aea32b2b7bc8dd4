/*
 * Main menu screen: each of its four buttons is wired to the same click handler, which opens the
 * tab screen of the matching section.
 */
package daltenix.shivyog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The main menu, opened after sign-in: one button for each of the four sections.
 */
public class FrontActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front);
        findViewById(R.id.feeds).setOnClickListener(this);
        findViewById(R.id.experience).setOnClickListener(this);
        findViewById(R.id.events).setOnClickListener(this);
        findViewById(R.id.question).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Feeds opens DailyActivity, Experience opens
        // HorrorActivity, Events opens InspireActivity and Question opens LoveActivity; any other
        // id does nothing.
        int id = view.getId();
        if (id == R.id.feeds) {
            startActivity(new Intent(this, DailyActivity.class));
        } else if (id == R.id.experience) {
            startActivity(new Intent(this, HorrorActivity.class));
        } else if (id == R.id.events) {
            startActivity(new Intent(this, InspireActivity.class));
        } else if (id == R.id.question) {
            startActivity(new Intent(this, LoveActivity.class));
        }
    }
}
