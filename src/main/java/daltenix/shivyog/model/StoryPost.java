package daltenix.shivyog.model;

/** One post of the Question section, stored under Question/<key>. */
public class StoryPost extends Post {

    public StoryPost() {
    }

    public StoryPost(String uid, String username, String number, String storytitle, String storydetail,
            Object timestamp, String key, String photo) {
        super(uid, username, number, storytitle, storydetail, timestamp, key, photo);
    }
}
