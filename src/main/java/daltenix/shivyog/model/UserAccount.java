package daltenix.shivyog.model;

/** The record under users/<uid>: the name that goes on the user's posts and comments. */
public class UserAccount {
    public String username;
    public String email;

    public UserAccount() {
    }

    public UserAccount(String username, String email) {
        this.username = username;
        this.email = email;
    }
}
