/*
 * Runs once for each section and checks the comment list on the post-detail screen. Each test
 * signs in Asha, writes a post and opens the detail screen on its key. Comments are then posted
 * through the screen or written straight under the comments node and post key, and results are
 * checked in the stored data and in the rows the list shows.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import daltenix.shivyog.model.Comment;

/** Comments on the post-detail screen of each section. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CommentsTest extends AppTest {

    private final Section section;
    private FirebaseUser me;
    private String key;

    public CommentsTest(Section section) {
        this.section = section;
    }

    /**
     * signIn makes Asha the current user with mobile 5550101, which a comment posted through the
     * screen must carry as its number.
     */
    private Activity open() {
        me = signIn("Asha", "5550101");
        key = post(section, me, "Morning walk", 0);
        Activity detail = Robolectric.buildActivity(section.detail,
                new Intent(context, section.detail).putExtra("post_key", key)).setup().get();
        idle();
        return detail;
    }

    private String comments() {
        return section.comments + "/" + key;
    }

    /**
     * Writes the comment as author Ravi under whatever uid is given, so a test can make a comment
     * look like the current user's or someone else's without using the screen.
     */
    private void write(String cid, String uid, String text) {
        ref(comments()).child(cid).setValue(new Comment(uid, "Ravi", text, "5550199", key, cid));
        idle();
    }

    /** The rows the comment list shows, as "author: text", after a layout pass. */
    private static List<String> rows(Activity detail) {
        idle();
        RecyclerView list = detail.findViewById(R.id.recycler_comments);
        // The list creates no child views until it is measured and laid out, so without this pass
        // getChildCount would be zero. Only rows that fit the 480 by 1600 area are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.comment_author)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.comment_body)).getText());
        }
        return rows;
    }

    /** Long-presses the row-th comment and answers the dialog with Delete; returns the toast. */
    private static String delete(Activity detail, int row) {
        // Called for its layout pass, so that the row exists as a child before it is long-pressed.
        rows(detail);
        ((RecyclerView) detail.findViewById(R.id.recycler_comments)).getChildAt(row).performLongClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    @Test
    public void postedCommentIsStoredAndShown() {
        Activity detail = open();
        EditText field = detail.findViewById(R.id.field_comment_text);
        field.setText("Lovely morning");
        click(detail.findViewById(R.id.button_post_comment));

        // read with Map.class gives the children keyed by comment id. One entry means exactly one
        // comment was stored, and its key is the cid the comment must also hold.
        Map<?, ?> stored = read(comments(), Map.class);
        assertEquals(1, stored.size());
        String cid = (String) stored.keySet().iterator().next();
        Comment comment = read(comments() + "/" + cid, Comment.class);
        assertEquals(me.getUid(), comment.uid);
        assertEquals("Asha", comment.author);
        assertEquals("Lovely morning", comment.text);
        assertEquals("5550101", comment.number);
        assertEquals(key, comment.pkey);
        assertEquals(cid, comment.cid);
        assertEquals(Arrays.asList("Asha: Lovely morning"), rows(detail));
        // The field is cleared once the comment is posted.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void emptyCommentIsRequired() {
        Activity detail = open();
        click(detail.findViewById(R.id.button_post_comment));
        assertEquals("Required", ((EditText) detail.findViewById(R.id.field_comment_text)).getError().toString());
        assertNull(read(comments(), Map.class));
        assertEquals(Arrays.asList(), rows(detail));
    }

    @Test
    public void listFollowsAdditionsChangesAndRemovals() {
        Activity detail = open();
        write("c1", "other", "First");
        write("c2", "other", "Second");
        // The rows are expected in the order the comments were written, c1 then c2.
        assertEquals(Arrays.asList("Ravi: First", "Ravi: Second"), rows(detail));
        // Changing one field of c1 must update its row in place, and removing c2 must drop its
        // row.
        ref(comments()).child("c1").child("text").setValue("First, edited");
        idle();
        assertEquals(Arrays.asList("Ravi: First, edited", "Ravi: Second"), rows(detail));
        ref(comments()).child("c2").removeValue();
        idle();
        assertEquals(Arrays.asList("Ravi: First, edited"), rows(detail));
    }

    @Test
    public void onlyTheAuthorOrARegisteredMemberDeletes() {
        Activity detail = open();
        write("c1", "other", "Not mine");
        write("c2", me.getUid(), "Mine");
        // Row 1 is c2, the current user's own comment, so the author may delete it.
        assertEquals("Deleted Successfully.", delete(detail, 1));
        assertNull(read(comments() + "/c2", Comment.class));

        // Row 0 is Ravi's comment under another uid. The delete is refused, and the comment stays
        // both in the data and in the list.
        delete(detail, 0);
        assertEquals("Not mine", read(comments() + "/c1", Comment.class).text);
        assertEquals(Arrays.asList("Ravi: Not mine"), rows(detail));

        // Setting Myvalue to Registered, the value EventsOfficeCodeTest sees stored after the
        // right office code, lets the same user delete another user's comment.
        context.getSharedPreferences("MyPrefs3", Context.MODE_PRIVATE).edit().putString("Myvalue", "Registered").commit();
        assertEquals("Deleted Successfully.", delete(detail, 0));
        assertNull(read(comments() + "/c1", Comment.class));
        assertEquals(Arrays.asList(), rows(detail));
    }
}
