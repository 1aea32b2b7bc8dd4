package daltenix.shivyog.fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class QuestionFragment2 extends daltenix.shivyog.fragment.QuestionFragment {

    @Override
    public Query buildQuery(DatabaseReference databaseReference) {
        return databaseReference.child("Question");
    }

}
