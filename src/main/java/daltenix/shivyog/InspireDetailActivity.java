/*
 * Shows one event post from the "Events" node with a live comment list from "eventscomments". Both
 * are keyed by the post key taken from the "post_key" extra, or from "post_id" when that is
 * missing. onStart attaches a value listener that fills the header views, plus a CommentAdapter
 * whose child listener mirrors the comments into parallel key and value lists; onStop detaches
 * both, so the listeners are active only while the screen is visible. Posting a comment first
 * reads the user's record under "users" to get the username, then writes the comment under a push
 * key that the comment also stores. A long press offers to delete a comment to its author or to a
 * registered member, and the edit, call and share actions read their data back from the header
 * views.
 */
package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import daltenix.shivyog.model.Comment;
import daltenix.shivyog.model.ProblemPost;
import daltenix.shivyog.model.UserAccount;

public class InspireDetailActivity extends BaseActivity implements View.OnClickListener {
    private String postKey;
    private DatabaseReference postRef;
    private DatabaseReference commentsRef;
    /**
     * Keeps the listener added in onStart so that onStop can remove that exact instance.
     */
    private ValueEventListener postListener;
    private CommentAdapter commentAdapter;
    private TextView authorView;
    /**
     * Shows the post author's uid; the edit menu compares this text with the current user id.
     */
    private TextView idView;
    private TextView titleView;
    private TextView storyView;
    private TextView numberView;
    private ImageView photoView;
    private EditText commentField;
    private Button postCommentButton;
    private RecyclerView commentsList;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    public View dialogView;
    /**
     * Points at the comment being deleted and is replaced on every confirmed delete.
     */
    private DatabaseReference deleteRef;

    @Override
    public void onBackPressed() {
        Intent intent9=new Intent(InspireDetailActivity.this, InspireActivity.class);
        intent9.putExtra("exit",true);
        intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dailydetail);
        getSupportActionBar();
        // One of the two extras must be present, because the key builds both database paths below.
        postKey = getIntent().getStringExtra("post_key");
        if (postKey == null) {
            postKey = getIntent().getStringExtra("post_id");
        }
        // Same preferences file that InspireActivity writes: "jnumber" supplies a phone number for
        // new comments and "Myvalue" grants delete rights to members.
        prefs = getSharedPreferences("MyPrefs3", MODE_PRIVATE);
        postRef = FirebaseDatabase.getInstance().getReference().child("Events").child(postKey);
        commentsRef = FirebaseDatabase.getInstance().getReference().child("eventscomments").child(postKey);
        authorView = (TextView) this.findViewById(R.id.author);
        titleView = (TextView) this.findViewById(R.id.title);
        storyView = (TextView) this.findViewById(R.id.story);
        idView = (TextView) this.findViewById(R.id.id);
        numberView = (TextView) this.findViewById(R.id.pusernum);
        photoView = (ImageView) this.findViewById(R.id.photo);
        commentField = (EditText) this.findViewById(R.id.field_comment_text);
        postCommentButton = (Button) this.findViewById(R.id.button_post_comment);
        commentsList = (RecyclerView) this.findViewById(R.id.recycler_comments);
        postCommentButton.setOnClickListener(this);
        commentsList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String num = numberView.getText().toString();
                    // ACTION_DIAL opens the dialer with the number already filled in and places no
                    // call. If no activity can handle it, or anything else fails, the catch shows
                    // a toast.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(InspireDetailActivity.this, "Error: Could not open the dialer.", Toast.LENGTH_SHORT).show();

                }}});
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The share text is built from what the header views show at tap time, so before
                // the post has loaded the author and title are empty.
                i.putExtra(Intent.EXTRA_TEXT, "exampleapp  \nOfficial app\nPosted By : "+
                        authorView.getText().toString() +"\nTitle : "+
                        titleView.getText().toString()+"\nDownload app here\n" +
                        "https://play.google.com/store/apps/details?id=com.example.exampleapp\n");
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_post_comment) {
            String s =commentField.getText().toString();
            // Only a completely empty field is blocked; text made only of spaces still posts.
            if (s.equals("")){
                commentField.setError("Required");}
            else {
                postComment();}
        }}

    private void postComment() {
        final String uid = getCurrentUserId();
        // A single read of users/uid supplies the username. The comment text is read from the
        // field when this callback runs, not at click time, so anything typed in between is
        // included.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Can be null when no number was ever saved, and the comment then carries a null
                // number.
                String num = prefs.getString("jnumber", null);
                UserAccount user = dataSnapshot.getValue(UserAccount.class);
                // The push key is created on the client and sorts by creation time. It is stored
                // in the comment as well, so deletion can rebuild the path from the comment alone.
                String key = commentsRef.push().getKey();
                // The arguments are stored as uid, author, text, number, pkey and cid; the adapter
                // reads those field names back when binding a row and when deleting.
                Comment comment = new Comment(uid, user.username, commentField.getText().toString(),num,postKey,key);
                commentsRef.child(key).setValue(comment);
                // The field is cleared as soon as the write is issued, without waiting for it to
                // complete.
                commentField.setText(null);}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(InspireDetailActivity.this, "Error: Could not post comment,try later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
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
            case R.id.edit:
                String Myuid = getCurrentUserId();
                // Editing opens only when the displayed author uid equals the current user id.
                // Before the post has loaded, idView is empty, so the toast is shown.
                if (idView.getText().toString().equals(Myuid)) {
                    Intent intent = new Intent(this, InspireUpdate.class);
                    intent.putExtra("post_key", postKey);
                    startActivity(intent);}
                else {
                    Toast.makeText(this, "Only Author can edit the post", Toast.LENGTH_SHORT).show();}
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is created only once per activity instance, so later onStart calls, for
        // example after returning from the edit screen, do not show it again; onDataChange
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();}
        // This local listener shadows the field of the same name; the field receives it after it
        // is attached.
        com.google.firebase.database.ValueEventListener postListener = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                final ProblemPost post = dataSnapshot.getValue(ProblemPost.class);
                // A missing node, such as a deleted post, yields null; the dialog is closed and
                // the views keep their previous text.
                if (post == null) {
                    progressDialog.dismiss();
                    return;}
                authorView.setText(post.username);
                titleView.setText(post.storytitle);
                storyView.setText(post.storydetail);
                idView.setText(post.uid);
                numberView.setText(post.number);
                try {
                    // Picasso first tries the cache only, and if that fails the onError fallback
                    // loads the photo from the network. An exception thrown while building the
                    // request, such as one for an empty path, lands in the catch.
                    Picasso.get().load(post.photo).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.hold)
                            .into(photoView, new Callback() { @Override
                            public void onSuccess() { }

                                @Override
                                public void onError(Exception e) {
                                    Picasso.get().load(post.photo).placeholder(R.drawable.hold).into(photoView); }}); }
                catch (Exception e){
                    Toast.makeText(InspireDetailActivity.this,"Error uploading picture,try again.",Toast.LENGTH_SHORT).show();}
                progressDialog.dismiss();}

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(InspireDetailActivity.this, "Failed to load.", Toast.LENGTH_SHORT).show(); }
        };
        postRef.addValueEventListener(postListener);
        this.postListener = postListener;
        // Listen for comments
        InspireDetailActivity.CommentAdapter adapter = new InspireDetailActivity.CommentAdapter(this, commentsRef);
        commentAdapter = adapter;
        commentsList.setAdapter(commentAdapter);}

    @Override
    public void onStop() {
        super.onStop();
        if (postListener != null) { postRef.removeEventListener(postListener); }
        // commentAdapter is always set here because onStart runs before every onStop.
        commentAdapter.release();}

    /**
     * Caches the row's views so binding does not repeat findViewById calls.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView authorView,bodyView,idView,numberView;
        public ImageButton deleteButton;
        public CommentViewHolder(View itemView) {
            super(itemView);
            authorView = (TextView) itemView.findViewById(R.id.comment_author);
            bodyView = (TextView) itemView.findViewById(R.id.comment_body);
            idView = (TextView) itemView.findViewById(R.id.comment_id);
            numberView=(TextView) itemView.findViewById(R.id.cusernum);
            deleteButton = (ImageButton) itemView.findViewById(R.id.cubutton); }}

    private class CommentAdapter extends RecyclerView.Adapter<InspireDetailActivity.CommentViewHolder> {

        private Context context;
        private DatabaseReference commentsRef;
        private com.google.firebase.database.ChildEventListener childListener;
        /**
         * commentKeys and comments are parallel lists in which the same index means the same
         * comment, and every listener callback below changes both together.
         */
        private List<String> commentKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();
        public CommentAdapter(final Context context, DatabaseReference commentRef) {
            this.context = context;
            this.commentsRef = commentRef;
            com.google.firebase.database.ChildEventListener childListener = new com.google.firebase.database.ChildEventListener() {
                @Override
                public void onChildAdded(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment comment = dataSnapshot.getValue(Comment.class);
                    // New children are appended and announced at the last index. The initial
                    // replay arrives in key order, so push-keyed comments are listed oldest first.
                    commentKeys.add(dataSnapshot.getKey());
                    comments.add(comment);
                    notifyItemInserted(comments.size() - 1); }

                @Override
                public void onChildChanged(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.getValue(Comment.class);
                    String commentKey = dataSnapshot.getKey();
                    // Rows are found by key; a key that is not in the list is ignored.
                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {
                        comments.set(commentIndex, newComment);
                        CommentAdapter.this.notifyItemChanged(commentIndex);
                    }}

                @Override
                public void onChildMoved(com.google.firebase.database.DataSnapshot dataSnapshot, String previousChildKey) {
                    Comment movedComment = dataSnapshot.getValue(Comment.class); String commentKey = dataSnapshot.getKey(); }

                @Override
                public void onChildRemoved(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    // Example: with keys [a, b, c], removing b finds index 1, drops it from both
                    // lists and notifies position 1, leaving [a, c].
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
                    Toast.makeText(context, "Failed to load comments.",Toast.LENGTH_SHORT).show(); }};
            // The listener is attached in the constructor, so creating the adapter starts loading
            // comments straight away.
            commentRef.addChildEventListener(childListener);
            this.childListener = childListener; }

        @Override
        public InspireDetailActivity.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView adds the row view to its parent itself.
            View view = inflater.inflate(R.layout.item_comment, parent, false);
            return new InspireDetailActivity.CommentViewHolder(view); }

        @Override
        public void onBindViewHolder(final CommentViewHolder holder, int position) {
            final Comment comment = comments.get(position);
            holder.authorView.setText(comment.author);
            holder.bodyView.setText(comment.text);
            holder.idView.setText(comment.uid);
            holder.numberView.setText(comment.number);
            // The row's image button opens the dialer with the comment's stored number, read back
            // from the bound text view.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String num = holder.numberView.getText().toString();
                    Intent intent6 = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null));
                    startActivity(intent6);}});
            // Listeners are set again on every bind, so a recycled row's handlers always refer to
            // the comment now bound to it.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(InspireDetailActivity.this);
                    builder1.setTitle("Delete this Comment");
                    builder1.setView(dialogView);
                    builder1.setCancelable(false);
                    builder1.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel button
                            dialog.cancel();
                        }
                    });
                    builder1.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                assert user != null;
                                String uid = user.getUid();
                                prefs = getSharedPreferences("MyPrefs3",MODE_PRIVATE);
                                String Myvalue = prefs.getString("Myvalue",null);
                                // Deleting is allowed for the comment's own author or for anyone
                                // whose preferences hold "Registered"; calling equals on the
                                // literal handles a null Myvalue.
                                if(uid.equals(comment.uid)||"Registered".equals(Myvalue)) {
                                    // The path eventscomments/pkey/cid comes from the comment's
                                    // stored fields. Removing it triggers onChildRemoved, which
                                    // drops the row.
                                    deleteRef = FirebaseDatabase.getInstance().getReference().child("eventscomments").child(comment.pkey).child(comment.cid);
                                    deleteRef.removeValue();
                                    // The toast appears as soon as removeValue is issued, not when
                                    // the removal completes.
                                    Toast.makeText(InspireDetailActivity.this, "Deleted Successfully.", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(InspireDetailActivity.this, "! You are not author of this comment.",
                                            Toast.LENGTH_SHORT).show(); }}
                            catch (Exception e){
                                // Any exception thrown while reading the user or building the path
                                // ends here with a generic toast.
                                Toast.makeText(InspireDetailActivity.this, "Error: Could not delete,try later.", Toast.LENGTH_SHORT).show();}
                        }});
                    android.support.v7.app.AlertDialog dialog = builder1.create();
                    dialog.show();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }});}
        @Override
        public int getItemCount() {
            return comments.size();}

        public void release() {
            if (childListener != null) {
                // Only the listener is removed and the lists are left as they are; the next
                // onStart replaces this adapter anyway.
                commentsRef.removeEventListener(childListener); }}
    }
}
