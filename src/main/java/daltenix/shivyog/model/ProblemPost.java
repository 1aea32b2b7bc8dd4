package daltenix.shivyog.model;

/** One post of the Events section, stored under Events/<key>. */
public class ProblemPost extends Post {

    public ProblemPost() {
    }

    public ProblemPost(String uid, String username, String number, String storytitle, String storydetail,
            Object timestamp, String key, String photo) {
        super(uid, username, number, storytitle, storydetail, timestamp, key, photo);
    }
}
