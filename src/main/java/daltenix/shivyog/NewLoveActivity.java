/*
 * Lets a signed-in user write a post with a title, a body and one picked image, then publishes it.
 * Picking an image compresses it into imageBytes, which gates submission. The submit button
 * validates input and connectivity and calls submitPost. submitPost reads the user's record,
 * uploads the bytes to storage, resolves the download link and hands it to savePost. savePost
 * writes the post under Question and subscribes to a topic named by its key. The chain is
 * asynchronous, with each step started from the previous step's completion callback. Shared
 * preferences supply the mobile number stored at sign-in.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import daltenix.shivyog.model.StoryPost;
import daltenix.shivyog.model.UserAccount;

public class NewLoveActivity extends BaseActivity {
    /**
     * JPEG bytes of the chosen image at quality 40. It stays null until a pick succeeds, and both
     * submit paths refuse to post while it is null.
     */
    public byte[] imageBytes;
    /**
     * Request codes compared in onActivityResult to tell which picker returned.
     */
    private int galleryRequestCode=0;
    private int fileRequestCode=1;

    private SharedPreferences preferences;
    private DatabaseReference database;
    private StorageReference storageReference;
    private Bitmap selectedBitmap;
    /**
     * Used only for its last path segment, which names the uploaded file.
     */
    private android.net.Uri selectedImageUri=null;
    private EditText titleInput;
    private EditText detailInput;
    private ImageButton photoButton;
    /**
     * progressDialog is created once by the submit button and reused; postProgressDialog is made
     * fresh for each submitPost call.
     */
    private ProgressDialog progressDialog,postProgressDialog;

    private void savePost(final String userId, final String username,
                          final String title, final String body,
                          final Object timestamp, final String imageUrl) {
        // May be null when the preference was never written; the post then carries no mobile
        // number.
        String jmobile=preferences.getString("jnumber",null);
        // push() yields a new unique child key. It is used both as the record's path and stored
        // inside the post, so the record carries its own id.
        String key = database.child("Question").push().getKey();
        StoryPost post = new StoryPost(userId, username,jmobile,title, body,timestamp,key, imageUrl);
        Map<String, Object> storyValues = post.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        // The leading-slash path lets updateChildren write the whole post at Question/<key> in one
        // update relative to the root.
        childUpdates.put("/Question/" + key, storyValues);

        // The outcome of this write is shown once it is known.
        database.updateChildren(childUpdates).addOnCompleteListener(toastOnComplete("Posted Successfully", "Error: Could not publish,try later."));

        try {
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            // Subscribing this device to a topic named after the post key lets it receive messages
            // sent for that post.
            fm.subscribeToTopic(key);
        } catch (Exception e) {
            // topic subscription failures are ignored
        }

    }
    private void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select File"),fileRequestCode);
    }


    /**
     * Repeats the button's checks, then chains four steps: fetch users/<uid> once, upload
     * imageBytes, get the download URL, save the post. The screen finishes as soon as the user
     * record arrives, while the upload and the write carry on in the background.
     */
    private void submitPost() {
        final String title = titleInput.getText().toString();
        final String body = detailInput.getText().toString();


        // warns when offline; the post is attempted regardless
        isNetworkAvailable();

        // Title is required
        if (TextUtils.isEmpty(title)) {
            titleInput.setError(REQUIRED);
            return;
        }
        if (TextUtils.isEmpty(body)) {
            detailInput.setError(REQUIRED);
            return;
        }

        if(imageBytes==null){
            Toast.makeText(this,"Please upload a image.",Toast.LENGTH_SHORT).show();
            return;
        }

        postProgressDialog = new ProgressDialog(this);
        postProgressDialog.setMessage("Post is being posted...");
        postProgressDialog.setCancelable(false);
        postProgressDialog.show();
        // users/<uid> holds the UserAccount that SignInActivity writes, which supplies the post's
        // username.
        final String userId = getCurrentUserId();
        database.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final UserAccount user = dataSnapshot.getValue(UserAccount.class);
                if (user == null) {
                    // User is null, error out
                    Toast.makeText(NewLoveActivity.this,
                            "Error: Could not fetch User.Try Reinstalling app"
                            ,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Write new post
                    try {
                        Long timeStamp = System.currentTimeMillis();
                        // The file name puts the current time in milliseconds before the picked
                        // URI's last segment, so repeated picks of the same file get distinct
                        // names; e.g. 12345 and "photo.jpg" give Question/12345photo.jpg.
                        final StorageReference fileRef = storageReference.child("Question").child(timeStamp.toString() + selectedImageUri.getLastPathSegment());
                        UploadTask uploadTask = fileRef.putBytes(imageBytes);

                        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                                // Rethrowing the upload's failure makes the chained task fail, so
                                // the listener below reports an error instead of asking for the
                                // URL of a file that was never stored.
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }
                                return fileRef.getDownloadUrl();
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    Uri downloadLink = task.getResult();

                                    String imageURL = downloadLink.toString();
                                    // ServerValue.TIMESTAMP is a placeholder the database replaces
                                    // with its own time when the write lands, so post times come
                                    // from the server rather than device clocks.
                                    savePost(userId, user.username, title, body, ServerValue.TIMESTAMP, imageURL);
                                } else {
                                    // Uses the application context because the activity has
                                    // already finished by the time this callback runs.
                                    Toast.makeText(getApplicationContext(), "Error: Could not publish,try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Post is being saved asynchronously
                    } catch (Exception e) {
                        // Only failures raised while starting the upload land here; upload and
                        // save errors come through the callbacks above.
                        Toast.makeText(NewLoveActivity.this,"Error: Could not publish,try later."
                                ,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after both branches, so the screen closes whether or not the user record
                // was found.
                finish();
                postProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read means nothing was uploaded, so the dialog is closed and the
                // screen stays open for another try.
                postProgressDialog.dismiss();
                Toast.makeText(NewLoveActivity.this, "Error: Could not publish,try later.", Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both branches decode the result the same way: take the URI, get a bitmap through
        // ImagePicker, compress it to JPEG at quality 40 and show it on the photo button. An
        // exception before the bytes are built keeps the earlier image and shows a toast.
        String msg="Error: Try to upload from gallery ";
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick returns without touching the current image.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                try{
                    selectedImageUri = intent.getData();
                    selectedBitmap =ImagePicker.getImageFromResult(this, resultCode, intent);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    imageBytes = baos.toByteArray();
                    photoButton.setImageBitmap(selectedBitmap);
                }catch (Exception e){Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();}
            }
            else if (requestCode == fileRequestCode) {
                try{
                    selectedImageUri = intent.getData();
                    selectedBitmap =ImagePicker.getImageFromResult(this, resultCode, intent);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                    imageBytes = baos.toByteArray();
                    photoButton.setImageBitmap(selectedBitmap);
                }catch (Exception e){Toast.makeText(this,"Error: Please try again ",Toast.LENGTH_SHORT).show();}
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailynew);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        database = FirebaseDatabase.getInstance().getReference();
        storageReference = FirebaseStorage.getInstance().getReference();
        // "MyPrefs3" is the same file SignInActivity fills with "jnumber"
        // and "kname".
        preferences=getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        // Views
        titleInput = (EditText) findViewById(R.id.storytitle);
        detailInput = (EditText) findViewById(R.id.storydetail);
        photoButton=(ImageButton) findViewById(R.id.storyphoto);

        photoButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        openImageChooser();
                    }
                }
        );
        findViewById(R.id.submit_biodata).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        final String title = titleInput.getText().toString();
                        final String body = detailInput.getText().toString();


                        // The result is kept so that an offline device stops after the field
                        // checks; the call itself has already shown the warning toast.
                        boolean check=isNetworkAvailable();


                        // Title is required
                        if (TextUtils.isEmpty(title)) {
                            titleInput.setError(REQUIRED);
                            return;
                        }
                        if (TextUtils.isEmpty(body)) {
                            detailInput.setError(REQUIRED);
                            return;
                        }

                        if(imageBytes==null){
                            Toast.makeText(NewLoveActivity.this,"Please upload a image for your post.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Title and body are known to be non-empty by now, so only the
                        // connectivity result decides here; offline posts stop at this point.
                        if(false==check && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)){
                            return;
                        }

                        // Shown only on the first click, since later clicks find the dialog
                        // already created; submitPost shows its own non-cancellable dialog.
                        if(progressDialog==null) {
                            progressDialog = new ProgressDialog(NewLoveActivity.this);
                            progressDialog.setCancelable(true);
                            progressDialog.setMessage("Post is being posted...");
                            progressDialog.show();
                        }


                        submitPost();
                       // submitPost returns right after starting its database read, so this
                       // dismiss happens before the post is done; postProgressDialog covers the
                       // user lookup.
                       progressDialog.dismiss();
                    }
                }
        );

    }

    /**
     * Error text shown on an empty title or body field.
     */
    private static final String REQUIRED = "Required";
}
