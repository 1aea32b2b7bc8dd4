/*
 * Shows one post stored under Experience/<postKey> in Firebase Realtime Database with its live
 * comment list from experiencecomments/<postKey>, and lets the user comment, delete comments, dial
 * a number or share the post. onCreate reads the post key from the intent and builds both
 * references, and onStart relies on them: it attaches a value listener that fills the views and
 * creates a CommentAdapter whose child listener mirrors the comment nodes into two parallel lists.
 * onStop removes both listeners, so each start/stop cycle attaches a fresh pair. Posting a comment
 * first reads the user's record to get the display name, then writes under a pushed key.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import daltenix.shivyog.model.Comment;
import daltenix.shivyog.model.HorrorPost;
import daltenix.shivyog.model.UserAccount;

/**
 * Back navigation from both the hardware key and the up arrow goes to HorrorActivity through
 * onBackPressed instead of finishing this screen.
 */
public class HorrorDetailActivity extends BaseActivity implements View.OnClickListener {

    public View dialogView;
    private TextView phoneView;
    /**
     * Reassigned on every confirmed delete to point at the single comment node being removed,
     * unlike commentsRef, which covers all comments of this post.
     */
    private DatabaseReference commentRef;
    private DatabaseReference postRef;
    private DatabaseReference commentsRef;
    private ValueEventListener postListener;
    private String postKey;
    private CommentAdapter commentAdapter;
    /**
     * idView receives the post author's uid from the database, and the edit menu action compares
     * its text with the signed-in user.
     */
    private TextView authorView,titleView,storyView,idView;
    private ProgressDialog loadingDialog;
    private EditText commentField;
    private Button postCommentButton;
    private RecyclerView recyclerComments;
    private ImageView photoView;
    /**
     * Preferences file "MyPrefs3", read for the "jnumber" phone number attached to new comments
     * and for the "Myvalue" flag checked when deleting comments.
     */
    SharedPreferences prefs;
    @Override
    public void onClick(View v) {
        // Only the post-comment button is handled here; the emptiness check is an exact match
        // against "", so text made only of spaces is still posted.
        int i = v.getId();
        if (i == R.id.button_post_comment) {
            if(commentField.getText().toString().equals("")){
                commentField.setError("Required");
            }else{
                postComment();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window gains focus, so the comment field does
        // not open it on arrival.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.problemdetail);
        getSupportActionBar();

        // "post_key" is preferred and "post_id" is the fallback; both database references below
        // are built from this value, so one of the two extras must be present.
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");
        }
        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        postRef = FirebaseDatabase.getInstance().getReference().child("Experience").child(postKey);
        commentsRef = FirebaseDatabase.getInstance().getReference().child("experiencecomments").child(postKey);

        authorView = (TextView) findViewById(R.id.author);
        titleView = (TextView) findViewById(R.id.title);
        storyView = (TextView) findViewById(R.id.story);
        idView = (TextView) findViewById(R.id.id);
        phoneView = (TextView)findViewById(R.id.pusernum);
        photoView = (ImageView) findViewById(R.id.photo);
        commentField = (EditText) findViewById(R.id.field_comment_text);
        postCommentButton = (Button) findViewById(R.id.button_post_comment);
        recyclerComments = (RecyclerView) findViewById(R.id.recycler_comments);

        postCommentButton.setOnClickListener(this);
        recyclerComments.setLayoutManager(new LinearLayoutManager(this));

        // Dials whatever number the post listener last wrote into phoneView; ACTION_DIAL only
        // opens the dialer prefilled, and any failure such as no dialer app is turned into a
        // toast.
        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String number = phoneView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                    startActivity(intent);
                }catch (Exception ignored){
                    Toast.makeText(HorrorDetailActivity.this, "Error: Could not open the dialer.", Toast.LENGTH_SHORT).show();

                }
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is built from the author and title views at click time, so it
                // reflects the most recently loaded post.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "sampleapp  \nOfficial app\n"
                        + "Post Posted By : " + authorView.getText().toString() + "\n" +
                        "News Title : " + titleView.getText().toString() + "\n" +
                        "Download app here\n" +
                        "https://play.google.com/store/apps/details?id=example.sampleapp\n");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // menu_update supplies the edit item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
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
            case R.id.edit:
                // Editing opens HorrorUpdate with the same post_key only when the uid shown for
                // the post equals the current user's id; everyone else gets a toast.
                String uid = getCurrentUserId();
                String id = idView.getText().toString();
                if (id.equals(uid)) {
                    startActivity(new Intent(HorrorDetailActivity.this, HorrorUpdate.class).putExtra("post_key", postKey));
                } else {
                    Toast.makeText(HorrorDetailActivity.this, "Only Author can edit the post", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog is created and shown only the first time onStart runs; on later starts the
        // listener still calls dismiss, which has no effect on a dialog that is not showing.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Called once with the current value and again on every change to the post, so the
                // views stay live; a null result means the node is missing or was deleted, and
                // then only the dialog is dismissed while the views keep their old text.
                final HorrorPost post = dataSnapshot.getValue(HorrorPost.class);
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }
                authorView.setText(post.username);
                titleView.setText(post.storytitle);
                storyView.setText(post.storydetail);
                idView.setText(post.uid);
                phoneView.setText(post.number);

                try{
                    // Picasso first tries its cache alone (NetworkPolicy.OFFLINE); if that fails,
                    // onError loads the same URL again with the normal network policy, showing the
                    // "hold" drawable meanwhile.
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
                    Toast.makeText(HorrorDetailActivity.this,"Error uploading picture,try again.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(HorrorDetailActivity.this, "Failed to load.", Toast.LENGTH_SHORT).show();
            }
        };
        // The listener is also kept in a field so onStop can remove exactly this instance.
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;
        // A new adapter is built on every start; its constructor attaches a child listener that
        // replays all existing comments into empty lists, and onStop detaches it again.
        commentAdapter = new CommentAdapter(this, commentsRef);
        recyclerComments.setAdapter(commentAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) {
            postRef.removeEventListener(postListener);
        }
        commentAdapter.detachListener();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished directly; CLEAR_TOP with
        // SINGLE_TOP brings an existing HorrorActivity forward, clearing activities above it, and
        // hands it the "exit" extra.
        Intent intent = new Intent(this, HorrorActivity.class);
        intent.putExtra("exit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void postComment() {
        // Reads users/<uid> once only to take the author's display name for the new comment.
        String uid = getCurrentUserId();
        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(HorrorDetailActivity.this, "Error: Could not post comment,try later.", Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The phone number comes from preferences and is stored as null when
                        // "jnumber" was never saved.
                        String number = prefs.getString("jnumber",null);
                        UserAccount user = dataSnapshot.getValue(UserAccount.class);
                        // push().getKey() generates a unique, time-ordered key on the client; the
                        // post key and this key go into the Comment, and the delete handler later
                        // rebuilds the path from the comment's pkey and cid fields.
                        String key = commentsRef.push().getKey();
                        String authorName = user.username;
                        String commentText = commentField.getText().toString();
                        Comment comment = new Comment(uid, authorName, commentText, number, postKey, key);
                        commentsRef.child(key).setValue(comment);
                        // The field is cleared as soon as the write is issued, without waiting for
                        // the server; the new row appears through the adapter's onChildAdded,
                        // which the client fires for local writes.
                        commentField.setText(null);
                    }
                });
    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView authorView;
        public TextView bodyView;
        public TextView commentIdView;
        public TextView phoneView;
        public ImageButton callButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            bodyView = (TextView) itemView.findViewById(R.id.comment_body);
            commentIdView = (TextView) itemView.findViewById(R.id.comment_id);
            phoneView = itemView.findViewById(R.id.cusernum);
            callButton = itemView.findViewById(R.id.cubutton);

        }
    }
    /**
     * commentKeys and comments are parallel lists: index i in one always matches index i in the
     * other, which every indexOf lookup below depends on.
     */
    private class CommentAdapter extends RecyclerView.Adapter {
        private List<String> commentKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();
        private Context context;
        private DatabaseReference commentsRef;
        private ChildEventListener childListener;
        public CommentAdapter(Context context, DatabaseReference commentRef) {
            this.context = context;
            commentsRef = commentRef;

            ChildEventListener childListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();

                    // Rows are appended in arrival order and previousChildKey is ignored; the
                    // initial replay comes in key order, and pushed keys sort by creation time, so
                    // the oldest comment is first.
                    commentKeys.add(commentKey);
                    comments.add(newComment);
                    notifyItemInserted(comments.size() - 1);
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();

                    // Linear search by key; a key not in the list gives -1 and the change is
                    // ignored.
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        comments.set(commentIndex, newComment);
                        notifyItemChanged(commentIndex);
                    }
                }
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                    dataSnapshot.getValue(Comment.class);
                    dataSnapshot.getKey();

                }
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    String commentKey = dataSnapshot.getKey();
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        // The same index is removed from both lists so they stay aligned before
                        // the row removal is announced.
                        commentKeys.remove(commentIndex);
                        comments.remove(commentIndex);
                        notifyItemRemoved(commentIndex);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(context, "Failed to load comments.",Toast.LENGTH_SHORT).show();
                }
            };
            // Attaching starts the replay of existing comments immediately, so every adapter must
            // later be released through detachListener.
            commentRef.addChildEventListener(childListener);
            this.childListener = childListener;
        }
        @Override
        public int getItemCount() {
            return comments.size();
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        public void bindCommentHolder(final CommentViewHolder cHolder, int position) {
            // Example: with three comments loaded, position 2 is the newest one appended by
            // onChildAdded.
            final Comment comment = comments.get(position);
            cHolder.authorView.setText(comment.author);
            cHolder.bodyView.setText(comment.text);
            cHolder.commentIdView.setText(comment.uid);
            cHolder.phoneView.setText(comment.number);

            cHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = cHolder.phoneView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                    startActivity(intent);
                }
            });
            // The confirmation dialog opens for any user; who may delete is checked only when
            // Delete is pressed, and returning false reports the long press as not consumed.
            cHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder delete = new AlertDialog.Builder(HorrorDetailActivity.this);
                    delete.setTitle("Delete this Comment");
                    delete.setView(dialogView);
                    delete.setCancelable(false);
                    delete.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    delete.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                FirebaseAuth auth = FirebaseAuth.getInstance();
                                // With no signed-in user, getUid on the next line throws and the
                                // catch below shows the error toast.
                                assert auth.getCurrentUser() != null;
                                String uid = auth.getCurrentUser().getUid();
                                prefs = getSharedPreferences("MyPrefs3",MODE_PRIVATE);
                                String value = prefs.getString("Myvalue",null);
                                // Deletion is allowed to the comment's author or when the
                                // "Myvalue" preference equals "Registered"; putting the literal
                                // first keeps a missing preference (null) from throwing.
                                if (uid.equals(comment.uid) || "Registered".equals(value)) {
                                    // removeValue on the rebuilt path makes the adapter's
                                    // onChildRemoved drop the row; the success toast is shown when
                                    // the call is issued, not when the server confirms.
                                    commentRef = FirebaseDatabase.getInstance().getReference().child("experiencecomments").child(comment.pkey).child(comment.cid);
                                    commentRef.removeValue();
                                    Toast.makeText(HorrorDetailActivity.this,"Deleted Successfully.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(HorrorDetailActivity.this, "! You are not author of this comment.", Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(HorrorDetailActivity.this, "Error: Could not delete,try later.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    delete.create().show();
                    return false;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The adapter is untyped, so these two overrides forward to the typed methods; the
            // cast in onBindViewHolder holds because createCommentHolder is the only source of
            // holders.
            return createCommentHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindCommentHolder((CommentViewHolder) holder, i);
        }

        public void detachListener() {
            if (childListener != null) {
                commentsRef.removeEventListener(childListener);
            }
        }
    }
}
