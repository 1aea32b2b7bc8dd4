/*
 * Shows a live list of posts read through a subclass-chosen query, binding each child as a
 * ProblemPost in a FirebaseRecyclerAdapter. onCreateView inflates the layout and takes the
 * database root and the RecyclerView. onActivityCreated builds the query and adapter, and onStart
 * and onStop start and stop listening. Each row opens InspireDetailActivity on tap, asks to delete
 * on long press and toggles the user's star by transaction. Deletes and star writes go to the
 * Events node under the row's key, so subclass queries must read Events children for those writes
 * to match the post shown.
 */
package daltenix.shivyog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public abstract class InspireListFragment extends android.support.v4.app.Fragment {

    /**
     * Refilled from MyPrefs3 on each delete confirmation; a Myvalue of Registered lets the user
     * delete posts owned by others.
     */
    SharedPreferences preferences;

    public int month;

    public View dialogView;

    /**
     * Database root set in onCreateView; it must be set before onActivityCreated passes it to
     * buildQuery.
     */
    private DatabaseReference database;

    /**
     * Called once from onActivityCreated; subclasses choose the node, ordering and filter, such as
     * Events filtered on uid.
     */
    public abstract Query buildQuery(DatabaseReference database);

    /**
     * Exists only after onActivityCreated, hence the null checks in onStart and onStop.
     */
    private FirebaseRecyclerAdapter<ProblemPost, InspireViewHolder> adapter;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Requires a signed-in user, because getCurrentUser returns null otherwise and getUid then
     * throws. It is used in binding, in transactions and by subclass queries.
     */
    public String getUserId() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without attaching to the container, because the fragment manager
        // adds the returned view.
        View rootView = inflater.inflate(R.layout.daily_all_post, container, false);

        database = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.shaadi_list);
        // Row changes never alter the RecyclerView's own bounds, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Calendar cal = Calendar.getInstance();
        month = cal.get(Calendar.MONTH);

        layoutManager = new LinearLayoutManager(getActivity());
        // Together with stack-from-end, this shows the query's last child at the top: keys a, b, c
        // appear as c, b, a.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // Must follow onCreateView, which sets database; a subclass that calls getUserId here
        // needs a signed-in user.
        Query postsQuery = buildQuery(database);
        FirebaseRecyclerOptions<ProblemPost> options = new FirebaseRecyclerOptions.Builder<ProblemPost>()
                .setQuery(postsQuery, ProblemPost.class).build();
        adapter = new FirebaseRecyclerAdapter<ProblemPost, InspireViewHolder>(options) {
            @Override
            public InspireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // Inflated against the parent for layout parameters but not attached, since the
                // RecyclerView adds the row.
                return new InspireViewHolder(inflater.inflate(R.layout.daily_post, parent, false));
            }

            @Override
            protected void onBindViewHolder(final InspireViewHolder holder, final int position, final ProblemPost post) {
                // The reference of the result child at this position; its key drives delete,
                // detail and star actions. Listeners are re-set on each bind because recycled
                // holders move between positions.
                final DatabaseReference postRef = getRef(position);
                final String postKey = postRef.getKey();

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(InspireListFragment.this.getActivity());
                        builder.setTitle("Delete this Post");
                        builder.setView(dialogView);
                        // Only the two buttons close the dialog; back presses and outside taps are
                        // ignored.
                        builder.setCancelable(false);

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                    assert user != null;
                                    String username = user.getUid();

                                    // Read on each confirmation rather than cached, so the stored
                                    // flag is always current.
                                    preferences = InspireListFragment.this.getActivity().getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE);
                                    String value = preferences.getString("Myvalue", null);

                                    // Owner check: the signed-in uid equals the post's uid, or
                                    // Myvalue is Registered. The constant-first equals treats a
                                    // missing entry, which reads as null, as not registered.
                                    if (username.equals(post.uid) || "Registered".equals(value)) {
                                        // Asynchronous: the success toast shows right after the
                                        // request is made, whether or not the server later accepts
                                        // it.
                                        database.child("Events").child(postKey).removeValue();
                                        Toast.makeText(InspireListFragment.this.getActivity(), "Deleted Successfully.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(InspireListFragment.this.getActivity(), "! That's not posted by you.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Reached on any exception from the user lookup, the
                                    // preference read or the removal call, for example when the
                                    // fragment has no activity.
                                    Toast.makeText(InspireListFragment.this.getActivity(), "Error: Could not delete,try later.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        builder.create().show();
                        // Consumes the long press so the tap listener does not also fire.
                        return true;
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InspireListFragment.this.getActivity(), InspireDetailActivity.class);
                        // Only the key travels to the detail screen, under the extra name
                        // post_key.
                        intent.putExtra("post_key", postKey);
                        InspireListFragment.this.startActivity(intent);
                    }
                });

                // The filled star shows when the post's stars map has the current uid as a key,
                // and the empty star shows otherwise.
                if (post.stars.containsKey(getUserId())) {
                    holder.likebutton.setImageResource(android.R.drawable.btn_star_big_on);
                } else {
                    holder.likebutton.setImageResource(android.R.drawable.btn_star_big_off);
                }


                holder.bindToPost(InspireListFragment.this.getActivity(), post, new View.OnClickListener() {
                    @Override
                    public void onClick(View starView) {
                        // keepSynced holds this post's node in the local cache, so the
                        // transaction's first attempt usually sees real data.
                        DatabaseReference globalPostRef = database.child("Events").child(postRef.getKey());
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
            // Begins receiving query updates; onStop stops them, so listening only happens between
            // onStart and onStop.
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

    /**
     * Toggles the current user's star on a post atomically; doTransaction can run several times,
     * each on the newest value known, until the write succeeds.
     */
    private void toggleStar(DatabaseReference postRef) {
        postRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                ProblemPost p = mutableData.getValue(ProblemPost.class);
                // A null post means no cached value yet or a deleted node; committing it unchanged
                // lets the database retry with the server value when one exists.
                if (p == null) {
                    return Transaction.success(mutableData);
                }

                // Example: a post with starCount 2 and no entry for this uid becomes 3 with the
                // uid added; toggling again gives 2 and removes it. Both fields change in the same
                // attempt.
                if (p.stars.containsKey(getUserId())) {
                    p.starCount--;
                    p.stars.remove(getUserId());
                } else {
                    p.starCount++;
                    p.stars.put(getUserId(), true);
                }

                // The full post object replaces the node's value.
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // Transaction completed
            }
        });
    }

}
