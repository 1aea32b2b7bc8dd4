/*
 * Recent tab of the Question section, listing the whole Question node with no ordering or limit
 * added.
 */
package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class RecentQuestionFragment extends QuestionFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Question");
    }

}
