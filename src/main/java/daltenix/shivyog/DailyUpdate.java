/*
 * Lets the author edit the title and story of one post stored at "Feeds/<key>". onStart attaches a
 * value listener that fills the author, title, story, uid and photo views, and onStop removes it.
 * The update button checks that both fields are filled and that the network is available, then
 * updatePost writes the new title and story as two separate child values and finishes the
 * activity. Back key, back press and the up button all return to DailyActivity.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

import daltenix.shivyog.model.DailyPost;

public class DailyUpdate extends BaseActivity implements View.OnClickListener {

    private String postKey;
    private DatabaseReference postRef;
    private ValueEventListener postListener;
    private TextView uidView;
    SharedPreferences prefs;
    private TextView authorView;
    private EditText titleField,storyField ;
    private ImageView photoView;
    /**
     * loadingDialog covers the initial load; savingDialog is created fresh inside each updatePost
     * call.
     */
    private ProgressDialog loadingDialog,savingDialog;
    /**
     * Created only on the first update tap; later taps reuse the field without showing it again.
     */
    private ProgressDialog updateDialog;
    /**
     * Root reference; updatePost builds Feeds/<key>/<field> paths from it.
     */
    private DatabaseReference database;


    /**
     * Re-checks both fields, returning with an error on the first empty one. Writing single
     * children instead of a whole DailyPost leaves the post's other fields, such as username, uid
     * and photo, unchanged.
     */
    private void updatePost() {
        boolean isPublic = isNetworkAvailable();

        // Title and story are required.
        if (TextUtils.isEmpty(titleField.getText().toString())) {
            titleField.setError("Required");
            return;
        }
        if (TextUtils.isEmpty(storyField.getText().toString())) {
            storyField.setError("Required");
            return;
        }

        if (isPublic&&!TextUtils.isEmpty(titleField.getText().toString()) && !TextUtils.isEmpty(storyField.getText().toString())) {

        }
        savingDialog = new ProgressDialog(DailyUpdate.this);
        savingDialog.setMessage("Post is being Updated...");
        savingDialog.setCancelable(false);
        savingDialog.show();
        final String uid = getCurrentUserId();
        try{
            // The title write has no completion listener; only the story write reports its result
            // through toastOnComplete.
            database.child("Feeds")
                    .child(postKey)
                    .child("storytitle")
                    .setValue(titleField.getText().toString());
            database.child("Feeds")
                    .child(postKey)
                    .child("storydetail")
                    .setValue(storyField.getText().toString())
                    .addOnCompleteListener(toastOnComplete("Post Updated Successfully", "Failed to update,try later."));}
        catch (Exception e){
            Toast.makeText(DailyUpdate.this, "Failed to update,try later.",
                    Toast.LENGTH_SHORT).show();

        }
        savingDialog.dismiss();

        // Finishes right after issuing the writes, without waiting for them to complete.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent i=new Intent(this , DailyActivity.class);
        i.putExtra("exit",true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);}

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.updatestory);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = FirebaseDatabase.getInstance().getReference();
        prefs = getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE);
        // Same extra resolution as the detail screen; "post_key" wins over "post_id".
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");}
        postRef = FirebaseDatabase.getInstance().getReference().child("Feeds").child(postKey);
        authorView = (TextView) findViewById(R.id.author);
        titleField = (EditText) findViewById(R.id.title);
        storyField = (EditText) findViewById(R.id.story);
        uidView = (TextView) findViewById(R.id.id);
        photoView = (ImageView) findViewById(R.id.photo);
        // Title is checked before story, so only one field shows an error per tap. When
        // isNetworkAvailable returns false, the tap does nothing further.
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final boolean isPublic = isNetworkAvailable();
                // Title and story are required.
                if (TextUtils.isEmpty(titleField.getText().toString())) {
                    titleField.setError("Required");
                    return;
                } else if (TextUtils.isEmpty(storyField.getText().toString())) {
                    storyField.setError("Required");
                    return;
                }


                if (isPublic && !TextUtils.isEmpty(titleField.getText().toString()) && !TextUtils.isEmpty(storyField.getText().toString())) {

                    // The dialog is shown only on the first tap; dismiss still runs after each
                    // updatePost call.
                    if (updateDialog == null) {
                        updateDialog = new ProgressDialog(DailyUpdate.this);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns to DailyActivity with CLEAR_TOP and SINGLE_TOP,
        // reusing an existing instance.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent newintent = new Intent(DailyUpdate.this , DailyActivity.class);
            newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newintent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent newintent = new Intent(DailyUpdate.this , DailyActivity.class);
            newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(newintent);
            return true;
        }

        return super.onOptionsItemSelected(item);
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
        // The listener stays attached while the screen is open, so a change to the post on the
        // server overwrites any unsaved edits in the title and story fields.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(DailyUpdate.this, "Failed to load.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                DailyPost post = dataSnapshot.getValue(DailyPost.class);
                // A missing post leaves the fields as they are and only dismisses the loading
                // dialog.
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }



                authorView.setText(post.username);
                titleField.setText(post.storytitle);
                storyField.setText(post.storydetail);
                uidView.setText(post.uid);

                // Loads from Picasso's cache first; onError retries the same URL over the network.
                try{Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(post.photo) .placeholder(R.drawable.hold).into(photoView);

                    }

                });}catch (Exception e){ Toast.makeText(DailyUpdate.this, "Error uploading picture,try again.",
                        Toast.LENGTH_SHORT).show();

                }

                loadingDialog.dismiss();
            }
        };

        postRef.addValueEventListener(postListener);
        // Stored so onStop removes this exact listener; a new one is added on each onStart.
        this.postListener = postListener;}

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) {
            postRef.removeEventListener(postListener);

        }

    }
}
