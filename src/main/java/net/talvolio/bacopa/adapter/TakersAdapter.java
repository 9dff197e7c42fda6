/*
 * Backs a ListView of users, binding each row's nickname, rounded avatar, last chat line and
 * unread dot. getView reuses rows through ViewHolder tags and then fills them in two ways:
 * setLastMsg reads the latest message from the chat library's local conversation for that user id,
 * and setAvatar loads the image with Picasso. The unread dot follows each User's hasNewChatMessage
 * flag, which UpdateUserChatMessageState clears. The list is the caller's own reference, so
 * changes the caller makes to it show up here.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

public class TakersAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mData;
    /**
     * One transformation instance is shared by every avatar load.
     */
    private Transformation mTransformation;


    public TakersAdapter(Context context, List<User> data) {
        mContext = context;
        mData = data;
        mTransformation = new RoundedTransformation(8, 0);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = mData.get(position);
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; otherwise the holder stored in
        // its tag saves the four findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_detail, null);
            viewHolder.iv_avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
            viewHolder.tv_last_msg = (TextView)convertView.findViewById(R.id.tv_last_msg);
            viewHolder.iv_red_point = (ImageView)convertView.findViewById(R.id.iv_red_point);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.tv_nickname.setText(user.getName());
        setLastMsg(viewHolder.tv_last_msg,user);
        setAvatar(viewHolder.iv_avatar, user);

        if (user.isHasNewChatMessage()) {
            viewHolder.iv_red_point.setVisibility(View.VISIBLE);
            viewHolder.iv_red_point.setImageResource(R.drawable.ico_red_solid_point);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // between read and unread users.
            viewHolder.iv_red_point.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Scans the whole list, and if several users share the id the last one is cleared. It only
     * changes the flag, so the dot goes away once the caller calls notifyDataSetChanged.
     */
    public void UpdateUserChatMessageState(String userid) {
        User match = null;
        for (User user: mData) {
            if (user.getUserid().equals(userid))
                match = user;
        }
        if (match != null)
            match.setHasNewChatMessage(false);
    }

    private void setLastMsg(TextView textView,User user) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(user.getUserid());
        final EMMessage msg = conversation.getLastMessage();
        if (msg != null) {
            EMMessage.Type type = msg.getType();
            if (type == EMMessage.Type.TXT) {
                textView.setText(StringUtils.getEMMessagePlainBody(msg));
            } else {
                // recycled rows must not keep another user's text
                textView.setText("");
            }
        } else {
            // A user with no messages at all also gets an empty line.
            textView.setText("");
        }
    }
    private void setAvatar(ImageView imageview, User user) {
        // Loads from the image prefix joined with the stored avatar path. fit() waits for the
        // ImageView's size and scales to it, and the default avatar shows both while loading and
        // on failure.
        Picasso.with(mContext)
                .load(Api.File.IMAGE + user.getAvatar())
                .transform(mTransformation)
                .fit()
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(imageview);
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    public static class ViewHolder {
        ImageView iv_avatar;
        ImageView iv_red_point;
        TextView tv_nickname;
        TextView tv_last_msg;
    }


}
