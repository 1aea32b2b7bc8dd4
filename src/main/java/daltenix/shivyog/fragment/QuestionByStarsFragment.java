/*
 * Supplies Question posts ordered by their starCount child as the query, overriding the one from
 * the inherited fragment.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class QuestionByStarsFragment extends daltenix.shivyog.fragment.QuestionFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Question").orderByChild("starCount");
    }

}
