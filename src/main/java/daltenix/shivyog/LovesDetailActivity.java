/*
 * Read-only view of one question post. It loads the post from Question/postKey and lists that
 * post's comments from questioncomments/postKey through an inner RecyclerView adapter, and it lets
 * the user dial the poster's number, share the title, add a comment, delete a comment or open
 * LoveUpdate. onStart attaches the post value listener and builds a fresh CommentAdapter that
 * registers its own child listener; onStop removes both, so each start and stop pair owns one set
 * of listeners. A new comment is stored under a key pushed from commentsRef, together with the
 * post key, and the delete path rebuilds the comment's location from those two values. Editing the
 * post and deleting a comment are both gated on comparing the signed-in user's id with a stored
 * uid.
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

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import daltenix.shivyog.model.Comment;
import daltenix.shivyog.model.StoryPost;
import daltenix.shivyog.model.UserAccount;

public class LovesDetailActivity extends BaseActivity

        implements View.OnClickListener {

    /**
     * Intent extra names for the post key; EXTRA_POST_KEY is read first and EXTRA_POST_ID only
     * when it is absent.
     */
    public static final String EXTRA_POST_KEY = "post_key";
    public static final String EXTRA_POST_ID = "post_id";

    public View anchorView;

    private String postKey;
    private DatabaseReference postRef;
    private DatabaseReference commentsRef;
    /**
     * Reassigned on each confirmed comment delete to point at that comment's node.
     */
    private DatabaseReference deleteRef;
    private ValueEventListener postListener;
    /**
     * Replaced on every onStart, so it always refers to the adapter whose listener onStop must
     * remove.
     */
    private CommentAdapter commentsAdapter;

    private TextView authorText;

    private TextView titleText;

    private TextView storyText;

    private TextView uidText;

    private TextView numberText;

    private ImageView photoView;

    private EditText commentInput;
    private Button postButton;
    private RecyclerView commentsList;

    private ProgressDialog loadingDialog;

    /**
     * Supplies the "jnumber" value attached to new comments and the "Myvalue" flag checked before
     * a delete.
     */
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {

        Intent myIntent = new Intent(LovesDetailActivity.this, LoveActivity.class);
        myIntent.putExtra("exit", true); //Optional parameters
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LovesDetailActivity.this.startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dailydetail);

        getSupportActionBar();




        postKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        if (postKey == null) {
            postKey = getIntent().getStringExtra(EXTRA_POST_ID);

        }

        prefs = getSharedPreferences(
                "MyPrefs3", Context.MODE_PRIVATE);

        postRef = FirebaseDatabase.getInstance().getReference().child("Question").child(postKey);
        // Comments live in a separate node keyed by the same postKey, so the post and its comments
        // load independently.
        commentsRef = FirebaseDatabase.getInstance().getReference().child("questioncomments").child(postKey);




        authorText = (TextView) findViewById(R.id.author);

        titleText = (TextView) findViewById(R.id.title);

        storyText = (TextView) findViewById(R.id.story);

        uidText = (TextView) findViewById(R.id.id);

        // Holds the poster's number once loaded; the call button reads the number back from this
        // view rather than from the post object.
        numberText = (TextView) findViewById(R.id.pusernum);

        photoView = (ImageView) findViewById(R.id.photo);

        commentInput = (EditText) findViewById(R.id.field_comment_text);
        postButton = (Button) findViewById(R.id.button_post_comment);
        commentsList = (RecyclerView) findViewById(R.id.recycler_comments);

        postButton.setOnClickListener(this);
        commentsList.setLayoutManager(new LinearLayoutManager(this));

        // ACTION_DIAL only opens the dialer with the number filled in and places no call. Any
        // exception, for example when no app handles the intent, is turned into a toast.
        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String num = numberText.getText().toString();

                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null)));
                } catch (Exception e) {
                    Toast.makeText(LovesDetailActivity.this, "Error: Could not open the dialer.", Toast.LENGTH_SHORT).show();

                }

            }

        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");
                // The share text is built from whatever the author and title views show at tap
                // time, so sharing before the post loads uses the views' current contents.
                String shareBody = "shivyog  " + "\nOfficial app\n" + "Posted By : "+ authorText.getText().toString() + "\nTitle : " + titleText.getText().toString() + "\nDownload app here\nhttps://play.google.com/store/apps/details?id=com.example.shivyog" + "\n";
                sharing.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharing, "Share via"));
            }

        });


    }






    @Override
    public void onStart() {
        super.onStart();

        // The loading dialog is created and shown only on the first onStart of this instance,
        // because the field is never cleared afterwards.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }

        // Re-renders every field each time the post changes while the listener is attached.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                final StoryPost post = dataSnapshot.getValue(StoryPost.class);
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }

                authorText.setText(post.username);
                titleText.setText(post.storytitle);
                storyText.setText(post.storydetail);

                uidText.setText(post.uid);

                // The call button depends on this view holding the poster's number.
                numberText.setText(post.number);

                try {


                    // Cache-first image load; onError repeats the load over the network with the
                    // same placeholder.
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
                    Toast.makeText(LovesDetailActivity.this, "Error uploading picture,try again.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(LovesDetailActivity.this, "Failed to load.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;


        // The new adapter's constructor attaches a child listener, which replays every existing
        // comment through onChildAdded. The list is therefore rebuilt from empty each time the
        // activity becomes visible, which is why onStop must remove the previous listener.
        commentsAdapter = new CommentAdapter(this, commentsRef);
        commentsList.setAdapter(commentsAdapter);
    }
    @Override
    public void onStop() {
        super.onStop();

        if (postListener != null) {
            postRef.removeEventListener(postListener);
        }

        // commentsAdapter is set in every onStart, so it is non-null whenever onStop runs.
        commentsAdapter.unregisterListener();
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_post_comment:
                // The check is for an exactly empty string; text made only of spaces, such as "
                // ", passes and is posted.
                if (commentInput.getText().toString().equals("")){
                    commentInput.setError("Required");

                }

                else {

                    postComment();
                }
                break;
        }

    }


    /**
     * Reads users/uid once to get the author's username, then stores a new comment under
     * commentsRef. The phone number comes from the "jnumber" preference rather than from the user
     * record, and the comment text is read from the input when this callback runs, not when the
     * button was tapped.
     */
    private void postComment() {
        final String uid = getCurrentUserId();

        FirebaseDatabase.getInstance().getReference().child("users").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                        String num = prefs.getString("jnumber", null);
                        UserAccount comuser = dataSnapshot.getValue(UserAccount.class);

                        // push() creates a unique key on the device without a server round trip.
                        // The key names the new child and is also passed into the Comment with
                        // postKey, so that the delete path can later rebuild this location.
                        String key = commentsRef.push().getKey();

                        String username=comuser.username;
                        String text=commentInput.getText().toString();

                        Comment comment = new Comment(uid, username, text, num, postKey, key);

                        // The adapter's child listener picks up this write through onChildAdded
                        // and appends the row, so no local insert is done here.
                        commentsRef.child(key).setValue(comment);

                        commentInput.setText(null); 
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(LovesDetailActivity.this, "Error: Could not post comment,try later.", Toast.LENGTH_SHORT).show();
                    }
                });
    }



    /**
     * Holds one comment row's views, looked up once when the row is created so later binds can
     * reuse them.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView authorView;

        public TextView bodyView;

        public TextView commentIdView;

        public TextView commentNumberView;

        public ImageButton callButton;



        public CommentViewHolder(View itemView) {
            super(itemView);

            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            bodyView = (TextView) itemView.findViewById(R.id.comment_body);
            commentIdView = (TextView) itemView.findViewById(R.id.comment_id);
            commentNumberView = (TextView) itemView.findViewById(R.id.cusernum);

            callButton= (ImageButton) itemView.findViewById(R.id.cubutton);

        }
    }
    /**
     * Mirrors commentsRef into two parallel lists, commentKeys and comments, which must stay the
     * same length and order: index i in one matches index i in the other, and that index is the
     * RecyclerView position. Every add and remove touches both lists at the same index; a change
     * replaces only the value.
     */
    private class CommentAdapter extends RecyclerView.Adapter {

        private Context context;
        private DatabaseReference commentRef;
        private com.google.firebase.database.ChildEventListener childListener;

        private List<String> commentKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();

        public CommentAdapter(Context context, DatabaseReference ref) {
            this.context = context;
            this.commentRef = ref;

            com.google.firebase.database.ChildEventListener childListener = new com.google.firebase.database.ChildEventListener() {
                @Override
                public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);

                    commentKeys.add(dataSnapshot.getKey());
                    comments.add(newComment);
                    notifyItemInserted(comments.size() - 1);
                }
                @Override
                public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();

                    // Linear lookup of the key. An unknown key gives -1, and the change is
                    // ignored.
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {

                        comments.set(commentIndex, newComment);

                        CommentAdapter.this.notifyItemChanged(commentIndex);
                    }
                }
                @Override
                public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();
                }
                @Override
                public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {

                    // Removing from both lists at the same index keeps them parallel.
                    // notifyItemRemoved shifts the later rows up, so removing position 1 of 4
                    // moves the old rows 2 and 3 to positions 1 and 2.
                    String commentKey = dataSnapshot.getKey();

                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {

                        commentKeys.remove(commentIndex);
                        comments.remove(commentIndex);

                        notifyItemRemoved(commentIndex);
                    }


                }
                @Override
                public void onCancelled(DatabaseError databaseError) {



                    Toast.makeText(CommentAdapter.this.context, "Failed to load comments.",
                            Toast.LENGTH_SHORT).show();
                }
            };
            // The listener is attached in the constructor, so building the adapter starts loading
            // at once, and only unregisterListener stops it.
            ref.addChildEventListener(childListener);

            this.childListener = childListener;
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCommentHolder((CommentViewHolder) holder, position);
        }

        /**
         * Click listeners are set again on every bind because holders are recycled; each listener
         * captures the comment that is at this position when the bind happens.
         */
        public void bindCommentHolder(final CommentViewHolder holder, int position) {

            final Comment comment = comments.get(position);
            holder.authorView.setText(comment.author);

            holder.bodyView.setText(comment.text);

            holder.commentIdView.setText(comment.uid);

            holder.commentNumberView.setText(comment.number);

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {




                    // Dials the number shown in the row, which the bind above took from the
                    // comment.
                    String num = holder.commentNumberView.getText().toString();

                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null)));
                }

            });

            // A long press on a row opens a confirm dialog that cannot be dismissed by tapping
            // outside it; Delete then checks ownership before removing the comment.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LovesDetailActivity.this);
                    builder.setTitle("Delete this Comment");
                    builder.setView(anchorView);
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });


                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            try {


                                com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                assert currentUser != null;
                                String userid = currentUser.getUid();


                                // Reloads the preferences into the activity's field before reading
                                // the "Myvalue" flag.
                                prefs = getSharedPreferences(
                                        "MyPrefs3", Context.MODE_PRIVATE);

                                String myValue = prefs.getString("Myvalue", null);


                                // Deletion is allowed when the signed-in user wrote the comment,
                                // or when "Myvalue" is exactly "Registered". Calling equals on the
                                // literal gives false when the preference is missing, instead of
                                // throwing.
                                if (userid.equals(comment.uid) || "Registered".equals(myValue)) {

                                    // The path is rebuilt from the comment's own pkey and cid. The
                                    // removal then comes back through onChildRemoved, which drops
                                    // the row, and the success toast is shown as soon as removal
                                    // is requested.
                                    deleteRef = FirebaseDatabase.getInstance().getReference().child("questioncomments").child(comment.pkey).child(comment.cid);

                                    deleteRef.removeValue();
                                    Toast.makeText(LovesDetailActivity.this, "Deleted Successfully.", Toast.LENGTH_SHORT).show();

                                } else {

                                    Toast.makeText(LovesDetailActivity.this, "! You are not author of this comment.", Toast.LENGTH_SHORT).show();

                                }

                            } catch (Exception e) {
                                // Any exception in the check or the delete, such as there being no
                                // signed-in user, ends here with an error toast.
                                Toast.makeText(LovesDetailActivity.this, "Error: Could not delete,try later.", Toast.LENGTH_SHORT).show();

                            }

                        }

                    });


                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();

                    // Returning false reports the long press to the view system as not consumed.
                    return false;
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent,viewType);
        }
        @Override
        public int getItemCount() {
            // Uses the comments list, which the parallel-list rule keeps the same size as
            // commentKeys.
            return comments.size();
        }
        /**
         * Must be called before the adapter is dropped; otherwise its listener keeps receiving
         * comment events.
         */
        public void unregisterListener() {
            if (childListener != null) {
                commentRef.removeEventListener(childListener);
            }
        }
    }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent refresh = new Intent(this,LoveActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(refresh);
                break;

            // Compares the uid shown from the loaded post with the current user. Before the post
            // has loaded, the view still holds its layout text, so the edit is refused with a
            // toast.
            case R.id.edit:

                final String cuid = getCurrentUserId();

                if (uidText.getText().toString().equals(cuid)) {

                    Intent intent = new Intent(this, LoveUpdate.class);
                    intent.putExtra(LoveUpdate.EXTRA_POST_KEY, postKey);
                    startActivity(intent);
                }

                else {

                    Toast.makeText(this, "Only Author can edit the post", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                // Unhandled items go to super; the cases handled above fall through to return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
