/*
 * Runs SignInActivity's sign-up, sign-in and password-reset paths and reads back what they store.
 * submit() starts a fresh screen, fills the four fields and clicks a button. account() creates a
 * user and then signs out, so the screen starts with no one signed in. reset() opens the reset
 * dialog and returns its toast. Random addresses keep accounts from different calls apart.
 */
package daltenix.shivyog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import daltenix.shivyog.model.UserAccount;
import daltenix.shivyog.model.UserProfile;

/** Sign up, sign in and the password reset dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends AppTest {

    /**
     * Replaced by every submit() or reset(); field() reads from the latest one.
     */
    private SignInActivity screen;

    private static String newEmail() {
        // The random UUID makes each address unique, so it never matches an account from another
        // call.
        return "user." + UUID.randomUUID() + "@example.com";
    }

    private static String account(String password) {
        String email = newEmail();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        // Signing out right after creation leaves no current user for the screen under test.
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /** Opens the screen, fills the form and presses the given button. */
    private void submit(int button, String name, String mobile, String email, String password) {
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        field(R.id.mynameuserpanel).setText(name);
        field(R.id.mymobileuserpanel).setText(mobile);
        field(R.id.field_email).setText(email);
        field(R.id.field_password).setText(password);
        click(screen.findViewById(button));
    }

    private String reset(String email) {
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(screen.findViewById(R.id.btn_reset_final));
        android.support.v7.app.AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.reset_edit_text)).setText(email);
        // The positive button sends the entered address; the toast then shows which of the three
        // outcomes occurred.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return toast();
    }

    @Test
    public void signUpSavesUserSubscribesAndOpensFront() throws Exception {
        String email = newEmail();
        submit(R.id.button_sign_up, "Asha", "5550101", email, "secret1");
        assertEquals(FrontActivity.class, nextClass(screen));
        // Sign-up leaves the new user signed in, so the current uid locates both records.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Two records are written: users/<uid> holds name and email, and usersdatainfo/<uid> holds
        // name, mobile, email and uid.
        UserAccount account = read("users/" + uid, UserAccount.class);
        assertEquals("Asha", account.username);
        assertEquals(email, account.email);
        UserProfile profile = read("usersdatainfo/" + uid, UserProfile.class);
        assertEquals("Asha", profile.name);
        assertEquals("5550101", profile.mobile);
        assertEquals(email, profile.email);
        assertEquals(uid, profile.uid);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));
    }

    @Test
    public void signUpRejectsEmptyFieldsShortPasswordAndUsedEmail() throws Exception {
        // On an empty form every field shows its error, and the password's error is the length
        // rule, not "Required".
        submit(R.id.button_sign_up, "", "", "", "");
        assertEquals("Required", field(R.id.mynameuserpanel).getError());
        assertEquals("Required", field(R.id.mymobileuserpanel).getError());
        assertEquals("Required", field(R.id.field_email).getError());
        assertEquals("min 8 characters", field(R.id.field_password).getError());
        assertNull(nextClass(screen));

        // A five-character password fails the 8-character minimum, so no account is created and no
        // screen opens.
        submit(R.id.button_sign_up, "Asha", "5550101", newEmail(), "12345");
        assertEquals("min 8 characters", field(R.id.field_password).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextClass(screen));

        // The address already belongs to an account with another password; the duplicate is
        // reported only by toast.
        submit(R.id.button_sign_up, "Asha", "5550101", account("secret1"), "secret2");
        assertEquals("User with this email already exist.", toast());
        assertNull(nextClass(screen));
    }

    @Test
    public void signInOpensFrontOnlyWithRightPassword() throws Exception {
        String email = account("secret1");
        submit(R.id.button_sign_in, "Asha", "5550101", email, "wrong12");
        assertEquals("Sign In Failed", toast());
        assertNull(nextClass(screen));

        submit(R.id.button_sign_in, "Asha", "5550101", email, "secret1");
        assertEquals(FrontActivity.class, nextClass(screen));
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void signedInUserIsSentOnFromOnStart() throws Exception {
        FirebaseUser user = signIn("Asha", "5550101");
        // An already signed-in user is sent to FrontActivity as soon as the screen starts, and the
        // stored name stays as given.
        screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(FrontActivity.class, nextClass(screen));
        assertEquals("Asha", read("users/" + user.getUid(), UserAccount.class).username);
    }

    @Test
    public void passwordResetDialog() {
        assertEquals("Please check your email to reset your password!", reset(account("secret1")));
        assertEquals("Failed to send reset email!,try again", reset(newEmail()));
        // An empty address is caught in the dialog with its own toast.
        assertEquals("Enter your registered email id", reset(""));
    }
}
