/*
 * Lists only Question posts whose uid child matches the current user's id, so a user must be
 * signed in when the query is built.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyLoveFragment extends LoveListFragment {

    @Override
    public Query buildQuery(DatabaseReference database) {
        String myUserId = getUserId();
        Query query = database.child("Question").orderByChild("uid").equalTo(myUserId);
        return query;
    }

}
