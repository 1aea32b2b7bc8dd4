package daltenix.shivyog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.d;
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

import com.google.firebase.a.c_2;
import com.google.firebase.a.e_2;
import com.google.firebase.a.g_2;
import com.google.firebase.a.p;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.q;
import com.squareup.picasso.t;

import java.util.ArrayList;
import java.util.List;

import daltenix.shivyog.model.Comment;
import daltenix.shivyog.model.StoryPost;
import daltenix.shivyog.model.UserAccount;

public class LovesDetailActivity extends BaseActivity

        implements View.OnClickListener {

    public static final String EXTRA_POST_KEY = "post_key";
    public static final String EXTRA_POST_ID = "post_id";

    public View anchorView;

    private String postKey;
    private e_2 postRef;
    private e_2 commentsRef;
    private e_2 deleteRef;
    private p postListener;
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

        g();




        postKey = getIntent().getStringExtra(EXTRA_POST_KEY);
        if (postKey == null) {
            postKey = getIntent().getStringExtra(EXTRA_POST_ID);

        }

        prefs = getSharedPreferences(
                "MyPrefs3", Context.MODE_PRIVATE);

        postRef = g_2.a().b().a("Question").a(postKey);
        commentsRef = g_2.a().b().a("questioncomments").a(postKey);




        authorText = (TextView) findViewById(R.id.author);

        titleText = (TextView) findViewById(R.id.title);

        storyText = (TextView) findViewById(R.id.story);

        uidText = (TextView) findViewById(R.id.id);

        numberText = (TextView) findViewById(R.id.pusernum);

        photoView = (ImageView) findViewById(R.id.photo);

        commentInput = (EditText) findViewById(R.id.field_comment_text);
        postButton = (Button) findViewById(R.id.button_post_comment);
        commentsList = (RecyclerView) findViewById(R.id.recycler_comments);

        postButton.setOnClickListener(this);
        commentsList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String num = numberText.getText().toString();

                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null)));
                } catch (Exception e) {

                }

            }

        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent sharing = new Intent(Intent.ACTION_SEND);
                sharing.setType("text/plain");
                String shareBody = "shivyog  " + "\nOfficial app\n" + "Posted By : "+ authorText.getText().toString() + "\nTitle : " + titleText.getText().toString() + "\nDownload app here\nhttps://play.google.com/store/apps/details?id=com.example.shivyog" + "\n";
                sharing.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharing, "Share via"));
            }

        });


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

        p postListener = new p() {
            @Override
            public void b(com.google.firebase.a.b_2 dataSnapshot) {

                final StoryPost post = dataSnapshot.a(StoryPost.class);

                authorText.setText(post.username);
                titleText.setText(post.storytitle);
                storyText.setText(post.storydetail);

                uidText.setText(post.uid);

                numberText.setText(post.number);

                try {


                    t.b().a(post.photo).a(q.OFFLINE).a(R.drawable.hold).a(photoView, new com.squareup.picasso.e() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                            t.b().a(post.photo).a(R.drawable.hold).a(photoView);

                        }

                    });


                } catch (Exception e) {
                    Toast.makeText(LovesDetailActivity.this, "Error uploading picture,try again.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
            @Override
            public void a(c_2 databaseError) {
                Toast.makeText(LovesDetailActivity.this, "Failed to load.",
                        Toast.LENGTH_SHORT).show();
            }
        };
        postRef.a(postListener);
        this.postListener = postListener;


        commentsAdapter = new CommentAdapter(this, commentsRef);
        commentsList.setAdapter(commentsAdapter);
    }
    @Override
    public void onStop() {
        super.onStop();

        if (postListener != null) {
            postRef.c(postListener);
        }

        commentsAdapter.unregisterListener();
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_post_comment:
                if (commentInput.getText().toString().equals("")){
                    commentInput.setError("Required");

                }

                else {

                    postComment();
                }
                break;
        }

    }


    private void postComment() {
        final String uid = getUid();

        g_2.a().b().a("users").a(uid)
                .b(new p() {
                    @Override
                    public void b(com.google.firebase.a.b_2 dataSnapshot) {

                        String num = prefs.getString("jnumber", null);
                        UserAccount comuser = dataSnapshot.a(UserAccount.class);

                        String key = commentsRef.a().d();

                        String username=comuser.username;
                        String text=commentInput.getText().toString();

                        Comment comment = new Comment(uid, username, text, num, postKey, key);

                        commentsRef.a(key).a(comment);

                        commentInput.setText(null); 
                    }
                    @Override
                    public void a(c_2 databaseError) {
                    }
                });
    }



    private static class CommentViewHolder extends RecyclerView.x {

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
    private class CommentAdapter extends RecyclerView.a_2 {

        private Context context;
        private e_2 commentRef;
        private com.google.firebase.a.a_2 childListener;

        private List<String> commentKeys = new ArrayList<>();
        private List<Comment> comments = new ArrayList<>();

        public CommentAdapter(Context context, e_2 ref) {
            this.context = context;
            this.commentRef = ref;

            com.google.firebase.a.a_2 childListener = new com.google.firebase.a.a_2() {
                @Override
                public void a(com.google.firebase.a.b_2 dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.a(Comment.class);

                    commentKeys.add(dataSnapshot.b());
                    comments.add(newComment);
                    d(comments.size() - 1);
                }
                @Override
                public void b(com.google.firebase.a.b_2 dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.a(Comment.class);
                    String commentKey = dataSnapshot.b();

                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {

                        comments.set(commentIndex, newComment);

                        CommentAdapter.this.c(commentIndex);
                    }
                }
                @Override
                public void c(com.google.firebase.a.b_2 dataSnapshot, String previousChildKey) {
                    Comment newComment = dataSnapshot.a(Comment.class);
                    String commentKey = dataSnapshot.b();
                }
                @Override
                public void a(com.google.firebase.a.b_2 dataSnapshot) {

                    String commentKey = dataSnapshot.b();

                    int commentIndex = commentKeys.indexOf(commentKey);
                    if (commentIndex > -1) {

                        commentKeys.remove(commentIndex);
                        comments.remove(commentIndex);

                        e(commentIndex);
                    }


                }
                @Override
                public void a(c_2 databaseError) {



                    Toast.makeText(CommentAdapter.this.context, "Failed to load comments.",
                            Toast.LENGTH_SHORT).show();
                }
            };
            ref.a(childListener);

            this.childListener = childListener;
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }

        @Override
        public void a(RecyclerView.x holder, int position) {
            bindCommentHolder((CommentViewHolder) holder, position);
        }

        public void bindCommentHolder(final CommentViewHolder holder, int position) {

            final Comment comment = comments.get(position);
            holder.authorView.setText(comment.author);

            holder.bodyView.setText(comment.text);

            holder.commentIdView.setText(comment.uid);

            holder.commentNumberView.setText(comment.number);

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {




                    String num = holder.commentNumberView.getText().toString();

                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", num, null)));
                }

            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    d.a_2 builder = new d.a_2(LovesDetailActivity.this);
                    builder.a("Delete this Comment");
                    builder.b(anchorView);
                    builder.a(false);
                    builder.b("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });


                    builder.a("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            try {


                                com.google.firebase.auth.p currentUser = FirebaseAuth.getInstance().a();
                                assert currentUser != null;
                                String userid = currentUser.a();


                                prefs = getSharedPreferences(
                                        "MyPrefs3", Context.MODE_PRIVATE);

                                String myValue = prefs.getString("Myvalue", null);


                                if (userid.equals(comment.uid) || "Registered".equals(myValue)) {

                                    deleteRef = g_2.a().b().a("questioncomments").a(comment.pkey).a(comment.cid);

                                    deleteRef.b();
                                    Toast.makeText(LovesDetailActivity.this, "Deleted Successfully.", Toast.LENGTH_SHORT).show();

                                } else {

                                    Toast.makeText(LovesDetailActivity.this, "! You are not author of this comment.", Toast.LENGTH_SHORT).show();

                                }

                            } catch (Exception e) {
                                Toast.makeText(LovesDetailActivity.this, "Error: Only author can delete.", Toast.LENGTH_SHORT).show();

                            }

                        }

                    });


                    android.support.v7.app.d dialog = builder.b();
                    dialog.show();

                    return false;
                }
            });

        }

        @Override
        public RecyclerView.x b(ViewGroup p1, int p2) {
            return createCommentHolder(p1,p2);
        }
        @Override
        public int a() {
            return comments.size();
        }
        public void unregisterListener() {
            if (childListener != null) {
                commentRef.b(childListener);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent refresh = new Intent(this,LoveActivity.class);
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
                startActivity(refresh);
                break;

            case R.id.edit:

                final String cuid = getUid();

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
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
