/*
 * Shared helpers for the app's screens: one blocking progress dialog reused per activity, a
 * connectivity check that also warns the user, the signed-in user's id, and a completion listener
 * that toasts a write's result. Subclasses call these directly. The dialog is created on first use
 * and reused by later show calls.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    /**
     * The dialog is built only on first use and cannot be cancelled by the user, so each show must
     * be paired with hideProgressDialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
        }
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Returns true when an active network is connected or connecting. Otherwise it shows a toast
     * and returns false, so callers can ignore the result and still warn the user.
     */
    public final boolean isNetworkAvailable() {
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        boolean check = (activeNetwork != null && activeNetwork
                .isConnectedOrConnecting());
        boolean isConnected = check;
        if (isConnected!=true) {
            final Toast toast = Toast.makeText(this,
                    " Not Connected to Internet ", Toast.LENGTH_SHORT);
            toast.show();
        }
        return isConnected;
    }

    /**
     * Requires a signed-in user, since the current user is read without a null check.
     */
    public String getCurrentUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();

    }

    /**
     * Shows success or failure once a write's outcome is known. It uses the application context,
     * since the screen may have finished by then.
     */
    public OnCompleteListener<Void> toastOnComplete(final String success, final String failure) {
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Toast.makeText(getApplicationContext(), task.isSuccessful() ? success : failure, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
