/*
 * Supplies the whole Feeds node, in default key order and unfiltered, as the list query for the
 * inherited fragment.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class FeedsFragment extends daltenix.shivyog.fragment.DailyFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Feeds");
    }

}
