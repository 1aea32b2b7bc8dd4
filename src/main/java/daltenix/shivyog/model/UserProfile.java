package daltenix.shivyog.model;

/** The record under usersdatainfo/<uid>: what the user gave at sign-up. */
public class UserProfile {
    public String email;
    public String name;
    public String mobile;
    public String uid;

    public UserProfile() {
    }

    public UserProfile(String email, String name, String mobile, String uid) {
        this.email = email;
        this.name = name;
        this.mobile = mobile;
        this.uid = uid;
    }
}
