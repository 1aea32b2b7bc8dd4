/*
 * Edits the title and story of one post at Experience/<postKey>: onStart attaches a live listener
 * that fills the form and image from the node, and the update button checks both fields and the
 * network before updatePost writes them. onStop removes the listener again. Only storytitle and
 * storydetail are written; author, uid and photo are only displayed. After issuing the writes the
 * activity finishes at once, and the result is reported by the completion toast.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import daltenix.shivyog.model.HorrorPost;

public class HorrorUpdate extends BaseActivity implements View.OnClickListener{

    private DatabaseReference database;
    private DatabaseReference postRef;
    private ValueEventListener postListener;
    private String postKey;
    private TextView idView;
    /**
     * loadingDialog covers the first read, updateDialog is shown by the update button, and
     * saveDialog is shown inside updatePost.
     */
    private ProgressDialog loadingDialog, saveDialog, updateDialog;
    private EditText titleField,storyField;
    private TextView authorView;
    private ImageView photoView;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.updateproblem);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The root reference is used by updatePost for field-level writes, while postRef points at
        // the same post node for reading.
        database = FirebaseDatabase.getInstance().getReference();
        prefs = getSharedPreferences("MyPrefs3",MODE_PRIVATE);
        // Same fallback as the detail screen: "post_key" first, then "post_id".
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");
        }
        postRef = FirebaseDatabase.getInstance().getReference().child("Experience").child(postKey);
        authorView = (TextView) findViewById(R.id.author);
        titleField = (EditText) findViewById(R.id.title);
        storyField = (EditText) findViewById(R.id.story);
        idView = (TextView) findViewById(R.id.id);
        photoView = (ImageView) findViewById(R.id.photo);

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both fields are filled but isNetworkAvailable reports false, none of the
                // branches runs, so the press does nothing.
                boolean image = isNetworkAvailable();
                if(TextUtils.isEmpty(titleField.getText().toString())) {
                    titleField.setError("Required");
                } else if(TextUtils.isEmpty(storyField.getText().toString())) {
                    storyField.setError("Required");
                } else if( image && !TextUtils.isEmpty(titleField.getText().toString()) && !TextUtils.isEmpty(storyField.getText().toString())) {
                    // The dialog is created and shown only on the first press and is dismissed as
                    // soon as updatePost returns, since updatePost issues the writes without
                    // waiting for them.
                    if (updateDialog == null) {
                        updateDialog = new ProgressDialog(HorrorUpdate.this);
                        updateDialog.setCancelable(true);
                        updateDialog.setMessage("Post is being Updated...");
                        updateDialog.show();
                    }
                    updatePost();
                    updateDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        // Hardware back and the up arrow both go through onBackPressed.
        if (key == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(key, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        // The listener fires on every change to the post, so a change made elsewhere while the
        // form is open replaces what the user has typed.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final HorrorPost post = dataSnapshot.getValue(HorrorPost.class);
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }
                authorView.setText(post.username);
                titleField.setText(post.storytitle);
                storyField.setText(post.storydetail);
                idView.setText(post.uid);
                try{
                    Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold).into(photoView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError(Exception ignored) {
                            Picasso.get().load(post.photo).placeholder(R.drawable.hold).into(photoView);
                        }
                    });
                }catch (Exception e){
                    Toast.makeText(HorrorUpdate.this,"Error uploading picture,try again.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(HorrorUpdate.this, "Failed to load.", Toast.LENGTH_SHORT).show();
            }
        };
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) {
            postRef.removeEventListener(postListener);
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HorrorActivity.class);
        intent.putExtra("exit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void updatePost(){
        boolean image = isNetworkAvailable();
        // The field checks are repeated here, so this method returns early with an error on the
        // empty field whoever calls it.
        if(TextUtils.isEmpty(titleField.getText().toString())) {
            titleField.setError("Required");
            return;
        }
        else if(TextUtils.isEmpty(storyField.getText().toString())) {
            storyField.setError("Required");
            return;
        }

        else if( !image || TextUtils.isEmpty(titleField.getText().toString()) || TextUtils.isEmpty(storyField.getText().toString())) {
        }

        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage("Post is being Updated...");
        saveDialog.setCancelable(false);
        saveDialog.show();
        getCurrentUserId();

        try{
            // Title and story are written as two separate setValue calls; only the story write has
            // a completion listener, so the toast reports that write alone.
            database.child("Experience").child(this.postKey).child("storytitle").setValue(titleField.getText().toString());
            database.child("Experience").child(this.postKey).child("storydetail").setValue(storyField.getText().toString())
                    .addOnCompleteListener(toastOnComplete("Post Updated Successfully", "Failed to update,try later."));
        }catch (Exception e){
            Toast.makeText(HorrorUpdate.this, "Failed to update,try later.", Toast.LENGTH_SHORT).show();
        }

        // The dialog closes and the activity finishes right after the writes are issued; the
        // client has already queued them, and the toast arrives when the story write completes.
        saveDialog.dismiss();
        finish();
    }
}
