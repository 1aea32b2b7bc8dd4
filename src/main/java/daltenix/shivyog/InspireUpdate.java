/*
 * Edits the title and body of an existing event post. onStart attaches a live listener on the post
 * under "Events" that fills the author, id and photo views and prefills the two text fields;
 * onStop detaches it. The update button requires both fields to be non-empty and the network check
 * to pass, then calls updatePost. updatePost repeats the empty checks, writes the two fields as
 * separate child values with a result toast tied to the second write, and finishes the screen.
 * Back, the back key and the up arrow all return to InspireActivity.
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

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import daltenix.shivyog.model.ProblemPost;

public class InspireUpdate extends BaseActivity implements View.OnClickListener {

    SharedPreferences prefs;
    private TextView idView;
    /**
     * database is the root reference used for writes, while postRef points at this post's node for
     * reading.
     */
    private DatabaseReference postRef, database;
    private String postKey;
    private ValueEventListener postListener;
    private TextView authorView;
    private EditText titleField,storyField;
    private ImageView photoView;
    /**
     * loadingDialog belongs to onStart, updateDialog to the button handler and saveDialog to
     * updatePost.
     */
    private ProgressDialog loadingDialog,saveDialog,updateDialog;


    private void updatePost() {
        boolean valid = isNetworkAvailable();
        // The title is checked before the body, so at most one field shows an error per attempt.
        if (TextUtils.isEmpty(titleField.getText().toString())) {
            titleField.setError("Required");}
        else if (TextUtils.isEmpty(storyField.getText().toString())) {
            storyField.setError("Required");}
        else{
            if (valid && !TextUtils.isEmpty(titleField.getText().toString())) {
                TextUtils.isEmpty(storyField.getText().toString());}
            saveDialog = new ProgressDialog(InspireUpdate.this);
            saveDialog.setMessage("Post is being Updated...");;
            saveDialog.setCancelable(false);
            saveDialog.show();
            getCurrentUserId();

            try {
                // Each field is written separately, so other post fields such as uid, username and
                // photo are left untouched. Only the second write carries the listener built by
                // toastOnComplete.
                database.child("Events").child(postKey).child("storytitle").setValue(titleField.getText().toString());
                database.child("Events").child(postKey).child("storydetail").setValue(storyField.getText().toString())
                        .addOnCompleteListener(toastOnComplete("Post Updated Successfully", "Failed to update,try later."));}

            catch (Exception e){
                Toast.makeText(InspireUpdate.this,"Failed to update,try later.",Toast.LENGTH_SHORT).show();}
            // The dialog is dismissed and the screen finished right after the writes are issued;
            // the completion toast may appear after this screen has closed.
            saveDialog.dismiss();
            finish();}}

    @Override
    public void onBackPressed() {
        Intent intent2=new Intent(InspireUpdate.this, InspireActivity.class);
        intent2.putExtra("exit",true);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.updatestory);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);}
        database = FirebaseDatabase.getInstance().getReference();
        prefs = getSharedPreferences("MyPrefs3",MODE_PRIVATE);
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");}
        // Uses the same fallback from "post_key" to "post_id" as the detail screen, and the key
        // must not be missing.
        postRef = FirebaseDatabase.getInstance().getReference().child("Events").child(postKey);
        authorView=(TextView) this.findViewById(R.id.author);
        titleField=(EditText) this.findViewById(R.id.title);
        storyField=(EditText) this.findViewById(R.id.story);
        idView=(TextView) this.findViewById(R.id.id);
        photoView=(ImageView) this.findViewById(R.id.photo);
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) { boolean valid = isNetworkAvailable();
                if (TextUtils.isEmpty(titleField.getText().toString())) {
                    titleField.setError("Required");}
                else if (TextUtils.isEmpty(storyField.getText().toString())) {
                    storyField.setError("Required");}
                else if (valid && !TextUtils.isEmpty(titleField.getText().toString()) &&
                        !TextUtils.isEmpty(storyField.getText().toString())) {
                    // Created only on the first click, so once dismissed it is not shown again on
                    // later clicks.
                    if (updateDialog == null) {
                        updateDialog=new ProgressDialog(InspireUpdate.this);
                        updateDialog.setCancelable(true);
                        updateDialog.setMessage("Post is being Updated...");
                        updateDialog.show();}
                    updatePost();
                    updateDialog.dismiss();}}});}

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // Consumes the back key so that onBackPressed navigates instead of the default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);}

    @Override
    public void onStart() {
        super.onStart();
        // The loading dialog is created only once per instance, just as on the detail screen.
        if (loadingDialog == null) {
            loadingDialog=new ProgressDialog(InspireUpdate.this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();}
        com.google.firebase.database.ValueEventListener postListener = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                final ProblemPost post = dataSnapshot.getValue(ProblemPost.class);
                if (post == null) {
                    loadingDialog.dismiss();
                    return;}
                authorView.setText(post.username);
                // Because the listener stays live, a change to the post in the database while the
                // user is editing overwrites the text in the fields.
                titleField.setText(post.storytitle);
                storyField.setText(post.storydetail);
                idView.setText(post.uid);
                try {
                    // Loads from the cache first and falls back to the network in onError;
                    // exceptions thrown while building the request show a toast.
                    Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold)
                            .into(photoView, new Callback() { @Override
                            public void onSuccess() { }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get().load(post.photo).placeholder(R.drawable.hold).into(photoView); }}); }
                catch (Exception e){
                    Toast.makeText(InspireUpdate.this,"Error uploading picture,try again.",Toast.LENGTH_SHORT).show();}
                loadingDialog.dismiss();}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(InspireUpdate.this, "Failed to load.", Toast.LENGTH_SHORT).show(); }};
        // The listener is stored after being attached so that onStop removes the same instance.
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;}

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) { postRef.removeEventListener(postListener); }}}
