package daltenix.shivyog.model;

/** One post of the Experience section, stored under Experience/<key>. */
public class HorrorPost extends Post {

    public HorrorPost() {
    }

    public HorrorPost(String uid, String username, String number, String storytitle, String storydetail,
            Object timestamp, String key, String photo) {
        super(uid, username, number, storytitle, storydetail, timestamp, key, photo);
    }
}
