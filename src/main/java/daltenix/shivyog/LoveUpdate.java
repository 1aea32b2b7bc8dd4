/*
 * Edit screen for an existing question post. It takes the post key from the launching intent,
 * loads that post from the "Question" node into editable fields while the screen is started, and
 * on the update button writes the edited title and detail back. onStart attaches a value listener
 * and onStop removes it; the two share the listener through a field, so they must stay paired.
 * Empty-field checks run twice, once in the click handler and again inside updatePost. Back, the
 * hardware back key and Up all return to LoveActivity with the clear-top and single-top flags.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import daltenix.shivyog.model.StoryPost;

public class LoveUpdate extends BaseActivity

        implements View.OnClickListener {

    /**
     * Intent extra names for the post key. onCreate reads EXTRA_POST_KEY first and falls back to
     * EXTRA_POST_ID only when the first is absent.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    public static final String EXTRA_POST_ID = "post_id";


    private String postKey;
    private DatabaseReference postRef;
    /**
     * The listener attached in onStart, kept so that onStop removes exactly that instance from
     * postRef.
     */
    private ValueEventListener postListener;
    private DatabaseReference database;

    private ProgressDialog loadingDialog;

    private TextView authorText;

    private EditText titleInput;

    private EditText storyInput;

    private TextView uidText;

    private ImageView photoView;

    SharedPreferences prefs;
    private ProgressDialog progressDialog;

    /**
     * Built and shown only on the first tap that passes validation, because it is never reset to
     * null; later taps skip the show but still call dismiss.
     */
    private ProgressDialog updateDialog;

    @Override
    public void onBackPressed() {

        Intent myIntent = new Intent(LoveUpdate.this, LoveActivity.class);
        myIntent.putExtra("exit", true); //Optional parameters
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LoveUpdate.this.startActivity(myIntent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry, even though the screen opens on editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.updatestory);

        android.support.v7.app.ActionBar actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        database = FirebaseDatabase.getInstance().getReference();

        prefs = getSharedPreferences(
                "MyPrefs3", Context.MODE_PRIVATE);

        postKey = getIntent().getStringExtra(EXTRA_POST_KEY);

        if (postKey == null) {
            postKey = getIntent().getStringExtra(EXTRA_POST_ID);

        }

        // postKey must be non-null here, since it goes straight into the database path.
        postRef=FirebaseDatabase.getInstance().getReference().child("Question").child(postKey);

        authorText = (TextView) findViewById(R.id.author);

        titleInput = (EditText) findViewById(R.id.title);

        storyInput = (EditText) findViewById(R.id.story);

        uidText = (TextView) findViewById(R.id.id);

        photoView = (ImageView) findViewById(R.id.photo);

        // The first empty field, checked title before story, gets a "Required" error and stops the
        // update. The network flag then decides whether updatePost runs. Example: an empty title
        // with a filled story flags only the title.
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                boolean result=isNetworkAvailable();

                if(TextUtils.isEmpty(titleInput.getText().toString())){

                    titleInput.setError("Required");

                }
                else {

                    if (TextUtils.isEmpty(storyInput.getText().toString())) {

                        storyInput.setError("Required");

                    }

                    else {

                        if (result) {

                            if (TextUtils.isEmpty(titleInput.getText().toString())) {

                             } else if (TextUtils.isEmpty(storyInput.getText().toString())) {

                             } else {
                                if (updateDialog == null) {
                                    updateDialog = new ProgressDialog(LoveUpdate.this);
                                    updateDialog.setCancelable(true);
                                    updateDialog.setMessage("Post is being Updated...");
                                    updateDialog.show();

                                }

                                // The Firebase writes inside updatePost are asynchronous, so the
                                // dismiss below runs as soon as the writes are queued, not when
                                // they complete.
                                updatePost();

                                updateDialog.dismiss();

                            }
                        }
                    }
                }
            }
        });

    }



    /**
     * Re-checks both fields, then writes storytitle and storydetail with two separate setValue
     * calls under Question/postKey. Only the second write reports its outcome, through
     * toastOnComplete with a success or failure message. The result of the network check here does
     * not change which path is taken.
     */
    private void updatePost() {

        boolean result=isNetworkAvailable();

        if(TextUtils.isEmpty(titleInput.getText().toString())){

            titleInput.setError("Required");
        }
        else {

            if (TextUtils.isEmpty(storyInput.getText().toString())) {

                storyInput.setError("Required");
            }
            else {

                if (result) {

                    if (TextUtils.isEmpty(titleInput.getText().toString())) {

                    } else if (TextUtils.isEmpty(storyInput.getText().toString())) {

                    }
                }

                progressDialog = new ProgressDialog(LoveUpdate.this);
                progressDialog.setMessage("Post is being Updated...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                getCurrentUserId();

                    try {
                        // Writing single children rather than the whole post leaves the post's
                        // other stored fields, such as username, uid and photo, as they are.
                        database.child("Question").child(postKey).child("storytitle").setValue(titleInput.getText().toString());

                        database.child("Question").child(postKey).child("storydetail").setValue(storyInput.getText().toString())
                                .addOnCompleteListener(toastOnComplete("Post Updated Successfully", "Failed to update,try later."));


                    } catch (Exception e) {
                        Toast.makeText(LoveUpdate.this, "Failed to update,try later.", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes and the screen finishes right away, without waiting for
                    // the database; the completion toast from the detail write can appear after
                    // the activity is gone.
                    progressDialog.dismiss();
                    finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check means the loading dialog is created and shown only on the first onStart
        // of this activity instance; later restarts reuse the dismissed dialog and do not show it
        // again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        // Fires once with the current value and again on every later change while attached, so a
        // remote change to the post overwrites whatever the user has typed into the fields.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                final StoryPost post = dataSnapshot.getValue(StoryPost.class);
                // A null value means there is no post at this key; the spinner is dismissed and
                // the fields are left unchanged.
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }

                authorText.setText(post.username);
                titleInput.setText(post.storytitle);
                storyInput.setText(post.storydetail);

                uidText.setText(post.uid);

                try {


                    // Tries the image from Picasso's local cache first (OFFLINE policy); on a
                    // miss, onError repeats the load over the network, with the same placeholder
                    // in both cases.
                    Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold).into(photoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                            Picasso.get().load(post.photo).placeholder(R.drawable.hold).into(photoView);

                        }

                    });


                } catch (Exception e) {
                    Toast.makeText(LoveUpdate.this, "Error uploading picture,try again.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The loading dialog stays up on this path; it was made cancelable, so the user
                // can close it.
                Toast.makeText(LoveUpdate.this, "Failed to load.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;
    }
    @Override
    public void onStop() {
        super.onStop();

        // The null guard covers an onStop with no prior onStart registration.
        if (postListener != null) {
            postRef.removeEventListener(postListener);
        }

    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Consumes the back key and returns to LoveActivity instead of letting super handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent refresh = new Intent(this,LoveActivity.class);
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

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent refresh = new Intent(this,LoveActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(refresh);
                // Unlike LoveActivity, Up is reported as handled here and does not reach super.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
