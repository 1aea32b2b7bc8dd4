package daltenix.shivyog.model;

/** One post of the Feeds section, stored under Feeds/<key>. */
public class DailyPost extends Post {

    public DailyPost() {
    }

    public DailyPost(String uid, String username, String number, String storytitle, String storydetail,
            Object timestamp, String key, String photo) {
        super(uid, username, number, storytitle, storydetail, timestamp, key, photo);
    }
}
