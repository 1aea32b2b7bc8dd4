package daltenix.shivyog.model;

/** A comment under <section>comments/<pkey>/<cid>. */
public class Comment {
    public String uid;
    public String author;
    public String text;
    public String number;
    /** The key of the post the comment belongs to. */
    public String pkey;
    /** The comment's own key. */
    public String cid;

    public Comment() {
    }

    public Comment(String uid, String author, String text, String number, String pkey, String cid) {
        this.uid = uid;
        this.author = author;
        this.text = text;
        this.number = number;
        this.pkey = pkey;
        this.cid = cid;
    }
}
