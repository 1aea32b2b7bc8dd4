/*
 * Splash screen shown full screen for about one second. It turns on the database's offline
 * persistence once per process, then opens SignInActivity from a background thread and finishes
 * itself.
 */
package daltenix.shivyog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.firebase.database.FirebaseDatabase;

public class StartActivity extends AppCompatActivity {

    /**
     * Static, so it survives activity recreation within the process and persistence is enabled
     * only once. It is set only after the call succeeds.
     */
    static boolean initialized = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        try {
            if (!initialized) {
                // This must happen before the database is otherwise used; the catch keeps a late
                // call from crashing the splash.
                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
                initialized = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        Thread thred = new Thread() {
            @Override
            public void run() {
                try {
                    int  waited = 0 ;
                    // Ten sleeps of 100 ms give the one-second wait.
                    while(waited < 1000 ) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs in finally, so navigation happens even if the wait is interrupted.
                    // A splash that the user has already closed opens nothing.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(StartActivity.this, SignInActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        thred.start();
    }
}
