package daltenix.shivyog.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What the posts of all four sections hold. The database reads a post back through the public
 * fields and the no-argument constructor of its section's class.
 */
public abstract class Post {
    public String uid;
    public String username;
    public String number;
    public String storytitle;
    public String storydetail;
    /** ServerValue.TIMESTAMP when written, the server's time in milliseconds (a Long) when read. */
    public Object timestamp;
    public String key;
    public String photo;
    public int starCount = 0;
    /** The uids of the users who starred the post. */
    public Map<String, Boolean> stars = new HashMap<>();

    public Post() {
    }

    public Post(String uid, String username, String number, String storytitle, String storydetail,
            Object timestamp, String key, String photo) {
        this.uid = uid;
        this.username = username;
        this.number = number;
        this.storytitle = storytitle;
        this.storydetail = storydetail;
        this.timestamp = timestamp;
        this.key = key;
        this.photo = photo;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("username", username);
        result.put("number", number);
        result.put("storytitle", storytitle);
        result.put("storydetail", storydetail);
        result.put("timestamp", timestamp);
        result.put("key", key);
        result.put("photo", photo);
        result.put("starCount", starCount);
        result.put("stars", stars);
        return result;
    }
}
