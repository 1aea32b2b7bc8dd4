/*
 * Signs users in or up with email and password through Firebase Auth, and offers a password reset
 * email. Either button first saves the typed name and mobile into the "MyPrefs3" preferences,
 * validates all four fields, then calls Auth. On success, onSignedIn writes the user records to
 * the database, stores the uid in the same preferences and moves to FrontActivity. onStart takes
 * the same path when a user is already signed in, so a returning user skips the form.
 * NewLoveActivity later reads the mobile number saved here.
 */
package daltenix.shivyog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import daltenix.shivyog.model.UserAccount;
import daltenix.shivyog.model.UserProfile;

public class SignInActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Reopened on the same "MyPrefs3" file in several methods; each method fetches it again before
     * use.
     */
    private SharedPreferences prefs;
    private View resetDialogView;
    private Button resetPasswordButton,signInButton,signUpButton;
    private FirebaseAuth auth;
    private DatabaseReference database;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText nameInput;
    private EditText mobileInput;


    /**
     * The shared exit after a successful sign-in, a sign-up, or a start with a user already signed
     * in. It writes the user records, stores the uid, then replaces this screen with
     * FrontActivity.
     */
    private void onSignedIn(FirebaseUser user) {
        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        // The saved name wins and the field text is only a fallback. This matters on onStart,
        // where the form may be empty but the name saved at an earlier sign-in remains.
        String kname=prefs.getString("kname",nameInput.getText().toString());
        // The name is looked up here and again inside saveUserData with the same key and fallback,
        // so both normally give the same value.
        saveUserData(user.getUid(), kname,user.getEmail());

        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the uid under "id" in the same preferences file as the name and mobile.
        editor.putString("id",user.getUid());
        editor.apply();

        Intent i = new Intent(SignInActivity.this, FrontActivity.class);
        startActivity(i);
        // finish() removes the sign-in screen, so back does not return to it.
        finish();
    }

    /**
     * Writes two records keyed by uid. users/<uid> holds the UserAccount (name and email) that
     * NewLoveActivity reads for a post's username. usersdatainfo/<uid> holds the UserProfile with
     * the mobile number. setValue replaces any earlier record at those paths, so each sign-in
     * refreshes them; the writes are not awaited.
     */
    private void saveUserData(final String uid, final String username, final String useremail) {

        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        final String kname=prefs.getString("kname",nameInput.getText().toString());
        final String jmobile=prefs.getString("jnumber",mobileInput.getText().toString());
        UserProfile udata=new UserProfile(useremail,kname,jmobile,uid);

        // Write new user
        UserAccount entry = new UserAccount(username, useremail);
        database.child("users").child(uid).setValue(entry);
        database.child("usersdatainfo").child(uid).setValue(udata);
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        // Every signed-in device joins the "all" topic, so messages sent to everyone reach it.
        fm.subscribeToTopic("all");
    }

    private void signIn() {
        Log.d(TAG, "signIn");
        // Sign-in also requires a name and a mobile number, since validateInputs checks all four
        // fields.
        if (!validateInputs()) {
            return;
        }
        showProgressDialog();



        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "signIn:onComplete:" + task.isSuccessful());
                        // Hidden before branching, so the dialog closes on both success and
                        // failure.
                        hideProgressDialog();

                        if (task.isSuccessful()) {
                            onSignedIn(task.getResult().getUser());
                        } else {

                            // If sign in fails, display a message to the user.
                            Toast.makeText(SignInActivity.this, "Sign In Failed",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    private void signUp() {
        Log.d(TAG, "signUp");
        if (!validateInputs()) {
            return;
        }
        showProgressDialog();

        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Log.d(TAG, "createUser:onComplete:" + task.isSuccessful());
                        hideProgressDialog();

                        // Tested before isSuccessful so an already-registered email gets its own
                        // message; any other failure falls to the generic one.
                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                            Toast.makeText(SignInActivity.this, "User with this email already exist.",
                                    Toast.LENGTH_SHORT).show();

                        } else if (task.isSuccessful()) {
                            onSignedIn(task.getResult().getUser());
                        } else {
                            // If sign up fails, display a message to the user.
                            Toast.makeText(SignInActivity.this, "Sign Up Failed",
                                    Toast.LENGTH_SHORT).show();
                        }




                    }
                });
    }


    /**
     * Checks every field instead of stopping at the first, so each empty field shows its own
     * error, and fields that pass have their error cleared. Returns false if any check failed.
     */
    private boolean validateInputs() {
        boolean result = true;

        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            emailInput.setError(REQUIRED);
            result = false;
        } else {
            emailInput.setError(null);
        }

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(REQUIRED);
            result = false;
        } else {
            nameInput.setError(null);
        }
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            mobileInput.setError(REQUIRED);
            result = false;
        } else {
            mobileInput.setError(null);
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setError(REQUIRED);
            result = false;
        } else {
            passwordInput.setError(null);
        }
        // Runs after the empty check, so an empty password (length 0) ends with the length message
        // in place of "Required". For example, "abc" has length 3 and fails, while "abcdef"
        // passes.
        if (passwordInput.getText().toString().length()<6) {
            passwordInput.setError("min 8 characters");
            result = false;
        }else{passwordInput.setError(null);}

        return result;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.button_sign_in) {
            // Name and mobile are saved before the Auth call so saveUserData can read them from
            // preferences once sign-in completes. apply() writes to disk later but updates the
            // in-memory values at once.
            prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("jnumber",mobileInput.getText().toString());
            editor.putString("kname",nameInput.getText().toString());
            editor.apply();
            signIn();
        } else if (i == R.id.button_sign_up) {
            prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("jnumber",mobileInput.getText().toString());
            editor.putString("kname",nameInput.getText().toString());
            editor.apply();
            signUp();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        database = FirebaseDatabase.getInstance().getReference();
        auth=FirebaseAuth.getInstance();

        nameInput=(EditText) findViewById(R.id.mynameuserpanel);
        mobileInput=(EditText) findViewById(R.id.mymobileuserpanel);
        emailInput = (EditText) findViewById(R.id.field_email);
        passwordInput = (EditText) findViewById(R.id.field_password);
        signInButton = (Button) findViewById(R.id.button_sign_in);
        signUpButton = (Button) findViewById(R.id.button_sign_up);
        resetPasswordButton = (Button) findViewById(R.id.btn_reset_final);

        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // inflate the password reset dialog view
                LayoutInflater li = getLayoutInflater();
                // Inflated anew on each click, so every dialog gets a fresh, empty email field.
                resetDialogView =li.inflate(R.layout.passwordreset, null);

                final EditText mResetEmail =(EditText) resetDialogView.findViewById(R.id.reset_edit_text);

                AlertDialog.Builder alert = new AlertDialog.Builder(SignInActivity.this);
                // use the inflated reset view as the dialog content
                alert.setView(resetDialogView);
                // Back presses and outside touches do not close it; only Cancel or SendLink do.
                alert.setCancelable(false);
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert.setPositiveButton("SendLink",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        String email = mResetEmail.getText().toString();

                        // An empty address is rejected with a toast, and Auth is not called.
                        if (TextUtils.isEmpty(email)) {
                            Toast.makeText(getApplication(), "Enter your registered email id", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Success or failure is reported only by toast; nothing else on the screen
                        // changes.
                        auth.sendPasswordResetEmail(email)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(SignInActivity.this, "Please check your email to reset your password!",Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SignInActivity.this, "Failed to send reset email!,try again",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });




                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        // Click listeners
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check auth on Activity start
        if (auth.getCurrentUser() != null) {
            // Runs the full sign-in exit, including the database writes, on each start while a
            // user is signed in.
            onSignedIn(auth.getCurrentUser());
        }
    }





    /**
     * Error text for empty fields; the password length check sets its own message.
     */
    private static final String REQUIRED = "Required";
    /**
     * Log tag for the sign-in and sign-up trace lines.
     */
    private static final String TAG = "SignInActivity";
}
