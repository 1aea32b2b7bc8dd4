/*
 * Shows a StoryPost in one post row of a RecyclerView. Child views are found once when the holder
 * is built. bindToPost is called for every post the row later shows and rewrites the author,
 * relative timestamp, title and like count. It also loads the photo from Picasso's offline cache,
 * retrying with a normal request on error, and sets the caller's like listener.
 */
package daltenix.shivyog.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import daltenix.shivyog.R;
import daltenix.shivyog.model.StoryPost;

public class LoveViewHolder extends RecyclerView.ViewHolder {
    public TextView postauthor;
    public TextView posttimestamp;
    public ImageView likebutton;
    public TextView postnumlikes;
    public TextView posttitle;
    public ImageView postphoto;

    /**
     * Each cast assumes the layout uses that widget type for the id; a different type throws
     * ClassCastException when the holder is built.
     */
    public LoveViewHolder(View itemView) {
        super(itemView);
        postauthor = (TextView) itemView.findViewById(R.id.post_author);
        posttimestamp = (TextView) itemView.findViewById(R.id.post_timestamp);
        likebutton = (ImageView) itemView.findViewById(R.id.post_like_icon);
        postnumlikes = (TextView) itemView.findViewById(R.id.post_num_likes);
        posttitle = (TextView) itemView.findViewById(R.id.post_title);
        postphoto = (ImageView)itemView.findViewById(R.id.post_photo);
    }

    public void bindToPost(Context context, final StoryPost love, View.OnClickListener likeClickListener) {
        postauthor.setText(love.username);
        // The unboxed value is read as epoch milliseconds; a post from yesterday renders as
        // "Yesterday".
        posttimestamp.setText(DateUtils.getRelativeTimeSpanString((Long) love.timestamp).toString());
        posttitle.setText(love.storytitle);
        postnumlikes.setText(String.valueOf(love.starCount));

        // Try the offline cache first; on failure load again with the "hold" drawable.
        Picasso.get().load(love.photo)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(postphoto, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // The retry can reach the network; hold is shown in the view until the
                        // image arrives.
                        Picasso.get().load(love.photo).placeholder(R.drawable.hold).into(postphoto);
                    }
                });

        // Reassigned on each bind, so a reused row never keeps the previous post's listener.
        likebutton.setOnClickListener(likeClickListener);
    }
}
