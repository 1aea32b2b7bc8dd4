/*
 * Lists only Events posts whose uid child equals the signed-in user's id; building the query
 * therefore requires a signed-in user.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class MyInspireFragment extends InspireListFragment {

    @Override
    public Query buildQuery(DatabaseReference database) {
        String myUserId = getUserId();
        Query query = database.child("Events").orderByChild("uid").equalTo(myUserId);
        return query;
    }

}
