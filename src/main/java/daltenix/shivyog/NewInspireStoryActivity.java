/*
 * Lets a user compose a post from a title, a detail text and one picked image, stores the image in
 * Firebase Storage and writes the post under the Events node of the Realtime Database.
 * onActivityResult turns the chooser's bitmap into JPEG bytes in imageBytes, which submitting
 * requires. The submit listener leads to submitPost, which reads the user's record once, uploads
 * the bytes, gets the download URL and calls publishPost. publishPost writes a ProblemPost and
 * subscribes the device to a messaging topic named by the post key. onCreate sets database,
 * storageRef and prefs, which every later step uses.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import daltenix.shivyog.model.ProblemPost;
import daltenix.shivyog.model.UserAccount;

public class NewInspireStoryActivity extends BaseActivity {

    /**
     * Root reference of the Realtime Database, used for the user read and the Events write.
     */
    private DatabaseReference database;
    private SharedPreferences prefs;
    /**
     * JPEG data of the last successful pick; while it is null, both submit checks stop with a
     * toast.
     */
    public byte[] imageBytes;
    private EditText titleField, detailField;
    private ImageButton photoButton;
    /**
     * postDialog covers the user lookup and is not cancelable; progressDialog is built once in the
     * submit listener and reused.
     */
    private ProgressDialog postDialog, progressDialog;
    //Image chooser
    private int retryCount = 0;
    /**
     * Tags the chooser request so onActivityResult can match its result.
     */
    private int pickRequestCode = 1;
    /**
     * The chosen item's Uri; only its last path segment is used, in the upload's file name.
     */
    private Uri selectedUri = null;
    private Bitmap selectedBitmap;
    /**
     * Storage root; uploads go under its Events child.
     */
    private StorageReference storageRef;
    /**
     * Writes one ProblemPost to /Events/<key> through a single updateChildren call. The post
     * stores ServerValue.TIMESTAMP, a value the server fills in when the write lands, not the
     * timestamp argument. The listener from toastOnComplete shows the outcome.
     */
    private void publishPost(final String userId, final String username, final String title, final String detail, final Object timestamp, final String imageUrl) {

        // Reads "jnumber" from "MyPrefs3"; when it was never saved this is null, and the post
        // stores null.
        String number = prefs.getString("jnumber", null);

        //a new empty entry to the between posts the key for the post is generated
        String key = database.child("Events").push().getKey();
        // The same key is put inside the post and used as its path, so a stored post knows its own
        // node name.
        ProblemPost post = new ProblemPost(userId, username, number, title, detail, ServerValue.TIMESTAMP, key, imageUrl);
        Map<String, Object> postValues = post.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/Events/" + key , postValues);
        // The write is only queued here; the listener reports success or failure once the database
        // answers.
        database.updateChildren(childUpdates).addOnCompleteListener(toastOnComplete("Post Posted Successfully", "Error: Could not publish,try later."));

        try {
            // Subscribes the device to the messaging topic named by the new key, right after the
            // write is queued rather than after it succeeds. Any exception is ignored, and the
            // queued write does not depend on this call.
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(key);
        }
        catch(Exception e)
        {

        }
    }

    private void openImagePicker() {
        launchImagePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns something other than RESULT_OK, so the previous image and
        // preview stay.
        if (resultCode == RESULT_OK) {
            //Image pick
            if (requestCode == pickRequestCode) {
                try {
                    // When data is null this throws, and the catch shows a toast instead.
                    selectedUri = data.getData();
                    selectedBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Quality 40 out of 100 makes the JPEG small; these bytes, not the original
                    // file, are what submitPost uploads.
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    imageBytes = out.toByteArray();
                    photoButton.setImageBitmap(selectedBitmap);

                } catch (Exception e) {
                    Toast.makeText(NewInspireStoryActivity.this, "Error: Please try again ", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == 0) {
                try {
                    selectedUri = data.getData();
                    selectedBitmap = (ImagePicker.getImageFromResult(this, resultCode, data));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    // A failure after selectedUri was reassigned leaves the older imageBytes
                    // paired with the new Uri.
                    imageBytes = out.toByteArray();

                    photoButton.setImageBitmap(selectedBitmap);

                } catch (Exception e) {
                    Toast.makeText(NewInspireStoryActivity.this, "Error: Try to upload from gallery ", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    //open gallery and starts intent with actionPicker
    private void launchImagePicker() {
        Intent i = new Intent();
        // Show only images, no videos or anything else
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(i, "Select File"), pickRequestCode);
    }

    /**
     * Validates again, shows a non-cancelable dialog, reads users/<userId> once, and for an
     * existing record uploads the image and chains into publishPost. It returns once the read is
     * registered, before any result.
     */
    private void submitPost() {
        final String title = titleField.getText().toString();
        final String detail = detailField.getText().toString();

        final boolean hasInernet = isNetworkAvailable();

        // Checks run title, then detail, then image, and the first one that fails stops the
        // method.
        if (TextUtils.isEmpty(title)) {
            titleField.setError("Required");
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            detailField.setError("Required");
            return;
        }
        if (imageBytes== null) {
            Toast.makeText(NewInspireStoryActivity.this, "Please upload a image for your post.", Toast.LENGTH_SHORT).show();
            return;
        }

        // the post goes ahead whatever the network check gives
        if (hasInernet && (TextUtils.isEmpty(title) != true)) {
            TextUtils.isEmpty(detail);
        }

        postDialog = new ProgressDialog(this);
        postDialog.setMessage("Post is being posted...");
        postDialog.setCancelable(false);
        // The dialog cannot be cancelled, so it stays until the read callback dismisses it.
        postDialog.show();

        final String userId = getCurrentUserId();
        // The single-value listener runs once with the current data and then detaches.
        database.child("users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                        // A missing user node maps to null; the post then stops at a toast,
                        // without any upload.
                        UserAccount user = dataSnapshot.getValue(UserAccount.class);
                        if (user == null) {
                            Toast.makeText(NewInspireStoryActivity.this, "Error: Could not fetch User.Try Reinstalling app", Toast.LENGTH_SHORT).show();
                        } else {
                            //Upload the image first
                            try {
                                // Create a storage reference from our app
                                Long tsLong = System.currentTimeMillis();
                                // The file name is the millisecond time followed by the Uri's last
                                // path segment, for example "12345" and "42" give Events/1234542.
                                String ts = tsLong.toString();
                                //choose data folder
                                final StorageReference uploadTask = storageRef.child("Events").child(ts+selectedUri.getLastPathSegment());
                                // A null selectedUri throws before this upload starts and is
                                // handled by the catch below.
                                uploadTask.putBytes(imageBytes)
                                        .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {

                                            // A failed upload is rethrown so that the chained task
                                            // fails; a successful one asks the same reference for
                                            // its download URL.
                                            public com.google.android.gms.tasks.Task<Uri> then(com.google.android.gms.tasks.Task<UploadTask.TaskSnapshot> task) throws Exception {
                                                // Continue with the task to get the download URL
                                                if (!task.isSuccessful()) {
                                                    throw task.getException();
                                                }

                                                return uploadTask.getDownloadUrl();
                                            }



                                        })
                                        .addOnCompleteListener(new OnCompleteListener<Uri>() {
                                            @Override
                                            public void onComplete(com.google.android.gms.tasks.Task<Uri> task) {
                                                // publishPost runs only in this branch. A failed
                                                // result shows an error.
                                                if (task.isSuccessful()) {
                                                    // This download URL string is stored in the post as
                                                    // imageUrl.
                                                    String imageUrl = task.getResult().toString();

                                                    //publish the post in the database
                                                    publishPost(userId, user.username, title, detail, ServerValue.TIMESTAMP, imageUrl);

                                                } else {
                                                    // Uses the application context, which stays valid
                                                    // after this activity has finished.
                                                    Toast.makeText(getApplicationContext(), "Error: Could not publish,try later.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                            } catch (Exception e) {
                                Toast.makeText(NewInspireStoryActivity.this, "Error: Could not publish,try later.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        //Finish new post Activity and Post Progress Dialog
                        finish();
                        // finish() and this dismiss run in both branches, as soon as the upload
                        // starts. The task listeners are not tied to the activity, so publishPost
                        // still runs after the screen has closed.
                        postDialog.dismiss();
                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only closes the dialog and shows a toast; the screen
                        // stays open so the user can retry.
                        postDialog.dismiss();
                        Toast.makeText(NewInspireStoryActivity.this, "Error: Could not publish,try later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailynew);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        database = FirebaseDatabase.getInstance().getReference();
        // Storage root reference; each upload picks its child path where it is made.
        storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();


        //shared preferences
        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);

        titleField = (EditText) findViewById(R.id.storytitle);
        detailField = (EditText) findViewById(R.id.storydetail);
        photoButton = (ImageButton) findViewById(R.id.storyphoto);

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });


        // Repeats submitPost's checks and calls submitPost only when isNetworkAvailable is true;
        // with no connection the click has no visible effect.
        findViewById(R.id.submit_biodata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String title = titleField.getText().toString();
                final String detail = detailField.getText().toString();
                final boolean hasInernet = isNetworkAvailable();

                if (TextUtils.isEmpty(title)) {
                    titleField.setError("Required");
                    return;
                }
                if (TextUtils.isEmpty(detail)) {
                    detailField.setError("Required");
                    return;
                }
                if (imageBytes == null) {
                    Toast.makeText(NewInspireStoryActivity.this, "Please upload a image for your post.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (hasInernet && (TextUtils.isEmpty(title) != true) && (TextUtils.isEmpty(detail) != true)) {

                    // Only the first passing click creates and shows this dialog; afterwards it is
                    // non-null and is not shown again.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(NewInspireStoryActivity.this);
                        progressDialog.setCancelable(true);
                        progressDialog.setMessage("Post is being posted...");
                        progressDialog.show();
                    }

                    submitPost();

                    // Since submitPost returns before the lookup or upload finishes, this dismiss
                    // runs almost at once, and postDialog covers the real wait.
                    progressDialog.dismiss();
                }
            }
        });
    }

}
