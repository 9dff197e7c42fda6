/*
 * Lists users with a rounded avatar, a name and a follow button whose label and click action track
 * each User's followed flag. Each bind runs setFollowListener, which sets the label and replaces
 * the button's click listener with one tied to that row's user, so a recycled row never acts on
 * its former user. A click posts a follow or unfollow request carrying the current user id and the
 * shown user's id. Only on success is the flag flipped and the list refreshed, which rebinds the
 * row with the new label.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONObject;

public class FanFollowAdapter extends BaseAdapter {
    private Context mCtx;
    private List<User> mData;
    /**
     * Created once and shared by every avatar request this adapter makes.
     */
    private Transformation mTransformation;

    public static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        Button follow;
    }

    public FanFollowAdapter(Context ctx, List<User> data) {
        mCtx = ctx;
        mData = data;
        mTransformation = new RoundedTransformation(8, 0);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        final User user = mData.get(i);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mCtx).inflate(R.layout.item_follow_fan, null);

            // Views are looked up only when a row is inflated; recycled rows reach them through
            // the tag.
            holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
            holder.follow = (Button) v.findViewById(R.id.ib_follow);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // fit() waits until the ImageView is measured and resizes the image to that size before
        // the rounding transformation runs.
        Picasso.with(mCtx)
                .load("http://cdn.example/" + user.getAvatar())
                .transform(mTransformation)
                .fit()
                .into(holder.avatar);
        holder.nickname.setText(user.getName());
        setFollowListener(holder.follow, user);
        return v;
    }

    private void setFollowListener(final Button button, final User user) {
        if (user.isFollowed()) {
            button.setText(mCtx.getResources().getString(R.string.following));
        } else {
            button.setText(mCtx.getResources().getString(R.string.follow));
        }

        // The params are built at bind time, so sub holds the current user id as read now and obj
        // holds this row's user.
        final RequestParams params = new RequestParams();
        params.put("sub", Apptools.getCurrentUserId(mCtx));
        params.put("obj", user.getUserid());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the flag at click time, while the label came from the
                // flag at bind time. The two agree because each flag change here is followed by
                // notifyDataSetChanged.
                if (!user.isFollowed()) {
                    // follow
                    HttpUtils.post("https://api.example/user/followUser", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // No failure handler is overridden, so a failed request leaves both
                            // the flag and the label unchanged. Only success flips the flag, after
                            // which notifyDataSetChanged rebinds the visible rows.
                            user.setFollowed(true);
                            notifyDataSetChanged();
                        }
                    });
                } else if (user.isFollowed()) {
                    // unfollow
                    HttpUtils.post("https://api.example/user/unFollowUser", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            user.setFollowed(false);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
