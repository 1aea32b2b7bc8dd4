/*
 * Lists ProblemPost records, newest first, from the query a subclass returns through buildQuery,
 * and stars or deletes them under the "Events" node. onCreateView inflates the shared list layout
 * and takes the database root. onActivityCreated then builds the FirebaseRecyclerAdapter over it,
 * shows a loading dialog that row binding closes, and sets up each row's tap, long press and star
 * button. onStart and onStop turn the adapter's live listening on and off. Tapping a row opens
 * InspireDetailActivity with the post key.
 */
package daltenix.shivyog.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

import java.util.Calendar;

import daltenix.shivyog.InspireDetailActivity;
import daltenix.shivyog.R;
import daltenix.shivyog.model.ProblemPost;
import daltenix.shivyog.viewholder.InspireViewHolder;

public abstract class InspireFragment extends Fragment {
    /**
     * Zero-based current month from Calendar (January is 0), set on each onActivityCreated; this
     * class only writes it.
     */
    public int month;
    /**
     * Custom view for the delete dialog; null unless assigned from outside, in which case the
     * dialog shows only its title and buttons.
     */
    public View dialogAnchor;

    /**
     * Database root set in onCreateView; it is needed by buildQuery and by the "Events" paths for
     * deleting and starring.
     */
    private DatabaseReference database;
    SharedPreferences preferences;
    /**
     * Null until onActivityCreated builds it, hence the null checks in onStart and onStop.
     */
    private FirebaseRecyclerAdapter<ProblemPost, InspireViewHolder> adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Created at most once per fragment instance; the null check keeps a repeated
     * onActivityCreated from stacking a second dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.daily_all_post, container, false);

        database = FirebaseDatabase.getInstance().getReference();

        recyclerView = rootView.findViewById(R.id.shaadi_list);
        // The list's size does not depend on its contents, so item changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    /**
     * Subclasses pick the node and filter shown; it is called with the database root once per
     * onActivityCreated.
     */
    public abstract Query buildQuery(DatabaseReference databaseReference);

    /**
     * Requires a signed-in user, since getCurrentUser() returns null when no one is signed in.
     */
    public String getUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    // Adds or removes the current user's star on the post inside a transaction
    private void toggleStar(DatabaseReference postRef) {
        // The library repeats doTransaction until it commits against the latest server value, so
        // concurrent stars cannot overwrite each other's count or map changes.
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                ProblemPost p = mutableData.getValue(ProblemPost.class);
                // An empty first pass, or a removed post, commits unchanged; the library then
                // retries with the real server value if one exists.
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                // Example: starCount 0 with the uid absent becomes 1 and the uid is stored as
                // true; toggling again restores 0 and removes the uid.
                if (p.stars.containsKey(getUserId())) {
                    p.starCount = p.starCount - 1;
                    p.stars.remove(getUserId());
                } else {
                    p.starCount = p.starCount + 1;
                    p.stars.put(getUserId(), true);
                }

                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Calendar cal = Calendar.getInstance();
        month = cal.get(Calendar.MONTH);
        layoutManager = new LinearLayoutManager(getActivity());
        // Reversing and stacking from the end shows the last query result first: results P1, P2,
        // P3 appear as P3, P2, P1, scrolled to P3.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // Loading dialog, dismissed once a post is bound
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // Cancelable so the user can close it by hand; if the query yields no rows,
            // onBindViewHolder never runs and nothing else dismisses it.
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        // Runs only after onCreateView has assigned database.
        Query mQuery = buildQuery(database);
        FirebaseRecyclerOptions<ProblemPost> options =
                new FirebaseRecyclerOptions.Builder<ProblemPost>()
                        .setQuery(mQuery, ProblemPost.class)
                        .build();
        adapter = new FirebaseRecyclerAdapter<ProblemPost, InspireViewHolder>(options) {
            @Override
            public InspireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                return new InspireViewHolder(inflater.inflate(R.layout.daily_post, parent, false));
            }

            @Override
            protected void onBindViewHolder(InspireViewHolder viewHolder, int position, ProblemPost model) {
                // The reference of the row's snapshot; its key identifies the post for deleting,
                // starring and the detail screen.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();
                // Called on every bind; after the first, dismissing an already closed dialog does
                // nothing.
                progressDialog.dismiss();
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setTitle("Delete this Post");
                        builder1.setView(dialogAnchor);
                        // Back presses and outside taps leave the dialog open; only Cancel or
                        // Delete close it.
                        builder1.setCancelable(false);
                        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder1.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    assert user != null;
                                    String uid = user.getUid();
                                    preferences = getActivity().getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE);
                                    String myValue = preferences.getString("Myvalue", null);
                                    // Deletion is allowed for the post's author, or when "Myvalue"
                                    // in "MyPrefs3" is "Registered"; a missing value is treated as
                                    // not registered.
                                    if (uid.equals(model.uid) || "Registered".equals(myValue)) {
                                        // The removal is asynchronous; the success toast appears
                                        // at once, and the row disappears when the adapter sees
                                        // the removal.
                                        database.child("Events").child(postKey).removeValue();
                                        Toast.makeText(getActivity(), "Deleted Successfully.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "! That's not posted by you.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any exception thrown while deleting ends in this toast
                                    // instead of crashing the app.
                                    Toast.makeText(getActivity(), "Error: Could not delete,try later.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        AlertDialog dialog1 = builder1.create();
                        dialog1.show();
                        // Consuming the long press stops the tap listener from also opening the
                        // detail screen.
                        return true;
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InspireDetailActivity.class);
                        // InspireDetailActivity reads the post through the "post_key" extra.
                        intent.putExtra("post_key", postKey);
                        startActivity(intent);
                    }
                });
                // Determine if the current user has liked this post and set UI accordingly
                if (model.stars.containsKey(getUserId())) {
                    viewHolder.likebutton.setImageResource(android.R.drawable.btn_star_big_on);
                } else {
                    viewHolder.likebutton.setImageResource(android.R.drawable.btn_star_big_off);
                }
                // Bind Post to ViewHolder, setting OnClickListener for the star button
                viewHolder.bindToPost(getActivity(),model, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // Always targets the "Events" record by key, regardless of which node the
                        // subclass query reads.
                        DatabaseReference globalPostRef = database.child("Events").child(postRef.getKey());
                        // Caches this post locally so the transaction starts from current data
                        // rather than an empty pass.
                        globalPostRef.keepSynced(true);
                        toggleStar(globalPostRef);

                    }
                });


            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Live updates run only between onStart and onStop.
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }
}
