/*
 * Lists every child of the Experience node in default key order, which the base class's reversed
 * layout shows last-first.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class ExperienceFragment extends daltenix.shivyog.fragment.HorrorListFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Experience");
    }

}
