/*
 * Shows one feed post read from "Feeds/<key>" together with its comment thread from
 * "feedscomments/<key>", and lets the signed-in user add comments, dial the numbers shown, share
 * the post text, open the editor or delete comments. onCreate resolves the post key from the
 * intent and builds both database references. onStart attaches a live value listener for the post
 * and creates a CommentAdapter whose child listener mirrors the comment list; onStop detaches
 * both, so these listeners exist only while the activity is started. Posting a comment first reads
 * the user's record under "users/<uid>" to get the author name, then writes the comment under a
 * fresh push key.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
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
import daltenix.shivyog.model.DailyPost;
import daltenix.shivyog.model.UserAccount;

public class DailyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the displayed post; it names both the post node under "Feeds" and its comment node
     * under "feedscomments".
     */
    private String postKey;
    private DatabaseReference postRef;
    private DatabaseReference commentsRef;
    /**
     * Assigned only inside the delete dialog, where it points at the single comment being removed.
     */
    private DatabaseReference commentRef;
    /**
     * Kept so onStop can remove the exact listener instance that onStart added.
     */
    private ValueEventListener postListener;
    private CommentAdapter commentAdapter;
    private TextView authorView;
    private TextView titleView;
    private TextView storyView;
    private TextView uidView,numberView;
    private ImageView photoView;
    private RecyclerView commentsView;
    private EditText commentField;
    private Button postButton;
    public View anchorView;
    private ProgressDialog loadingDialog;
    /**
     * The "MyPrefs3" store, read for "jnumber" when commenting and for "Myvalue" when deleting;
     * assigned in onCreate, so postComment depends on onCreate having run.
     */
    SharedPreferences prefs;

    /**
     * The comment is built only inside the single-value callback, so the author name comes from
     * the stored user record and the text is read from the field when the callback fires, not when
     * the button was tapped.
     */
    private void postComment() {
        final String uid = getCurrentUserId();
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(DailyDetailActivity.this, "Error: Could not post comment,try later.", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Null when no "jnumber" was ever saved; it becomes the comment's number,
                        // which the row's call button later dials.
                        String jnumber= prefs.getString("jnumber", null);

                        UserAccount user = dataSnapshot.getValue(UserAccount.class);
                        // Create new comment object
                        final String cid=commentsRef.push().getKey();
                        String authorName = user.username;
                        String commentText = commentField.getText().toString();
                        Comment comment = new Comment(uid, authorName, commentText, jnumber, postKey, cid);
                        commentsRef.child(cid).setValue(comment);
                        // The comment is not inserted into the list here; it appears when the
                        // adapter's onChildAdded receives it.
                        commentField.setText(null);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        Intent i=new Intent(this , DailyActivity.class);
        i.putExtra("exit",true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);}

    @Override
    public void onClick(View v) {
        // Only the post button routes here; the call and share buttons have their own listeners
        // set in onCreate.
        int i =v.getId();
        if (i==R.id.button_post_comment) {
            // Only an exactly empty field is rejected; text made only of spaces is posted.
            if (commentField.getText().toString().equals("")) {
                commentField.setError("Required");
            }
            else {
                postComment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on entry even though the layout has a comment field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dailydetail);
        getSupportActionBar();

        // Callers may pass the key under either extra name; "post_key" wins when both are present.
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");}

        prefs = getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE);
        // Comments live in a separate tree keyed by the same post key, so reading the post does
        // not download its comments.
        postRef = FirebaseDatabase.getInstance().getReference().child("Feeds").child(postKey);
        commentsRef = FirebaseDatabase.getInstance().getReference().child("feedscomments").child(postKey);
        authorView = (TextView) findViewById(R.id.author);
        titleView = (TextView) findViewById(R.id.title);
        storyView = (TextView) findViewById(R.id.story);
        uidView = (TextView) findViewById(R.id.id);
        numberView = (TextView) findViewById(R.id.pusernum);
        photoView = (ImageView) findViewById(R.id.photo);
        commentField = (EditText) findViewById(R.id.field_comment_text);
        postButton = (Button) findViewById(R.id.button_post_comment);
        commentsView = (RecyclerView) findViewById(R.id.recycler_comments);

        postButton.setOnClickListener(this);
        commentsView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer prefilled with whatever numberView currently
                // shows (the post's number once loaded); any exception, such as no app handling
                // the intent, becomes a toast.
                try {
                    String number = numberView.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL , Uri.fromParts("tel", number, null));
                    startActivity(callIntent);
                } catch (Exception itemException) {
                    Toast.makeText(DailyDetailActivity.this, "Error: Could not open the dialer.", Toast.LENGTH_SHORT).show();

                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is built from the author and title views as currently displayed,
                // so tapping before the post loads shares the layout's initial text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "shivyog  " + '\n'+"Official app"+'\n' + "Posted By : " + authorView.getText().toString() + '\n' + "Title : " + titleView.getText().toString() + '\n'+ "Download app here"+'\n'+ "https://play.google.com/store/apps/details?id=com.example.shivyog"+'\n');
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the edit item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Consumes the back key and returns to DailyActivity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing DailyActivity instance instead of stacking a new one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(DailyDetailActivity.this, DailyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(DailyDetailActivity.this , DailyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        else if (itemId == R.id.edit) {
            // Editing is allowed only when the signed-in uid equals the text in uidView, which
            // holds the post's uid after loading; before the load finishes the comparison fails
            // and the toast is shown.
            final String uid=getCurrentUserId();
            String mUid = uidView.getText().toString();
            if (mUid.equals(uid)) {
                Intent intent = new Intent(DailyDetailActivity.this , DailyUpdate.class);
                intent.putExtra("post_key" , postKey);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Only Author can edit the post", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The dialog is created and shown only once per activity instance; later onStart calls
        // reuse the field and do not show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }
        // A value listener fires once with the current post and again on every change while
        // attached, each time refreshing all views.
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(DailyDetailActivity.this, "Failed to load.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DailyPost post = dataSnapshot.getValue(DailyPost.class);
                // A null value means the post node does not exist; the views keep their previous
                // content and only the dialog is dismissed.
                if (post == null) {
                    loadingDialog.dismiss();
                    return;
                }
                authorView.setText(post.username);
                titleView.setText(post.storytitle);
                storyView.setText(post.storydetail);
                uidView.setText(post.uid);
                numberView.setText(post.number);
               // Tries Picasso's cache first with OFFLINE; only when that fails does onError load
               // the same URL from the network, with the placeholder shown meanwhile.
               try{ Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(post.photo) .placeholder(R.drawable.hold).into(photoView);
                    }

                });}catch (Exception e){Toast.makeText(DailyDetailActivity.this, "Error uploading picture,try again.",
                        Toast.LENGTH_SHORT).show(); }
                loadingDialog.dismiss();
            }
        };
        // Paired with the removal in onStop; each onStart adds a new listener.
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;
        // A new adapter is built on every start, and the list refills because a new child listener
        // replays all existing comments through onChildAdded.
        commentAdapter = new CommentAdapter(this, commentsRef);
        commentsView.setAdapter(commentAdapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) {
            postRef.removeEventListener(postListener);
        }
        // commentAdapter is set in onStart, which always precedes onStop.
        commentAdapter.removeListener();
    }

    /**
     * Caches the views of one item_comment row so binding does not repeat findViewById.
     */
    private static class CommentHolder extends RecyclerView.ViewHolder {

        public TextView authorView;
        public TextView bodyView;
        public TextView idView;
        public TextView numberView;
        public ImageButton callButton;

        public CommentHolder(View itemView) {
            super(itemView);
            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            bodyView = (TextView) itemView.findViewById(R.id.comment_body);
            idView = (TextView) itemView.findViewById(R.id.comment_id);
            numberView = (TextView) itemView.findViewById(R.id.cusernum);
            callButton = (ImageButton) itemView.findViewById(R.id.cubutton);
        }
    }

    /**
     * Mirrors the children of one comments reference into two parallel lists and notifies the
     * RecyclerView of each insert, change and removal.
     */
    private class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {

        private Context context;
        private DatabaseReference commentsRef;
        private ChildEventListener childListener;

        /**
         * commentKeys and comments stay the same length and order; index i in one always matches
         * index i in the other, so each mutation below updates both.
         */
        private List<String> commentKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();


        public CommentAdapter(final Context context, DatabaseReference ref) {
            this.context = context;
            commentsRef = ref;
            // Create child event listener
            ChildEventListener childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Comment comment = dataSnapshot.getValue(Comment.class);
                    // previousChildName is ignored and every new comment is appended, so rows
                    // follow the order in which children arrive.
                    commentKeys.add(dataSnapshot.getKey());
                    comments.add(comment);
                    notifyItemInserted(comments.size()-1 );


                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();
                    // Finds the row by key; e.g. with keys [a, b, c], a change to b gives index 1,
                    // replaces that comment and redraws row 1. An unknown key gives -1 and is
                    // ignored.
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        comments.set(commentIndex, newComment);
                        CommentAdapter.this.notifyItemChanged(commentIndex);
                }

                }
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    Comment comment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();


                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    String commentKey = dataSnapshot.getKey();
                    // Removes the same index from both lists; e.g. removing b from [a, b, c]
                    // leaves [a, c] and removes row 1.
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        commentKeys.remove(commentIndex);
                        comments.remove(commentIndex);
                        notifyItemRemoved(commentIndex);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(context, "Failed to load comments.",
                            Toast.LENGTH_SHORT).show();
                }
            };
            // Attaching in the constructor starts syncing immediately; it continues until
            // removeListener is called.
            ref.addChildEventListener(childEventListener);

            this.childListener = childEventListener;

        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_comment, parent, false);
            return new CommentHolder(view);
        }

        @Override
        public void onBindViewHolder(final CommentHolder holder, int position) {
            final Comment comment = comments.get(position);
            holder.authorView.setText(comment.author);
            holder.bodyView.setText(comment.text);
            holder.idView.setText(comment.uid);
            holder.numberView.setText(comment.number);


            // The click reads the number back from the holder's view at click time, so it dials
            // whatever comment is bound to that row then.
            holder.callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String number = holder.numberView.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_DIAL , Uri.fromParts("tel", number, null));
                    startActivity(callIntent);

                }

            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog is not cancelable, so it closes only through its Cancel or Delete
                    // button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DailyDetailActivity.this);
                    builder.setTitle("Delete this Comment");
                    builder.setView(anchorView);
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.setPositiveButton("Delete",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                       try{
                                // Deletion is allowed when the signed-in user wrote the comment or
                                // the "Myvalue" preference equals "Registered"; otherwise only a
                                // toast is shown. Any exception here ends in the error toast.
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                assert user != null;
                                String uid = user.getUid();
                                prefs = getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE);
                                String myValue= prefs.getString("Myvalue", null);
                                if (uid.equals(comment.uid)||"Registered".equals(myValue))
                                {

                                    // The path comes from the comment's own pkey and cid fields
                                    // rather than the adapter's reference; once the removal syncs,
                                    // onChildRemoved drops the row.
                                    commentRef = FirebaseDatabase.getInstance().getReference().child("feedscomments").child(comment.pkey).child(comment.cid);
                                    commentRef.removeValue();
                                    // Shown as soon as removeValue is issued, without waiting for
                                    // the server to confirm.
                                    Toast.makeText(DailyDetailActivity.this, "Deleted Successfully.",
                                            Toast.LENGTH_SHORT).show();

                                }
                                else {
                                    Toast.makeText(DailyDetailActivity.this, "! You are not author of this comment.",
                                            Toast.LENGTH_SHORT).show();
                                }}
                             catch (Exception memberException) {
                             Toast.makeText(DailyDetailActivity.this, "Error: Could not delete,try later.",
                                     Toast.LENGTH_SHORT).show();
                         }

                        }
                    });
                    AlertDialog show = builder.create();
                    show.show();
                    return false;
                }});

        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Stops updates from the reference; the lists keep their current contents.
         */
        public void removeListener() {
            if (childListener != null) {
                commentsRef.removeEventListener(childListener);

            }
        }
    }
}
