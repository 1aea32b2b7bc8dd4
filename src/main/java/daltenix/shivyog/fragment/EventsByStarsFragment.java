/*
 * Supplies the Events node, ordered by each child's starCount value, as the list query for the
 * inherited fragment.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class EventsByStarsFragment extends daltenix.shivyog.fragment.InspireFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Events").orderByChild("starCount");
    }

}
