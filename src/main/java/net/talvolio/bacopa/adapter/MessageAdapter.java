/*
 * Binds each Message in a shared list to a RecyclerView row: avatar via Picasso with a rounded
 * transformation, author name, content, relative publish time, and a red dot when
 * isHasNewChatMessage is set. A click depends on whether the author is the current user. For one's
 * own card it opens TakersActivity with the card and group ids; otherwise it deletes this card's
 * unread rows from that author and opens ChatActivity with the author. The list is held by
 * reference, so changes made by whoever passed it in show after a notify call.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.bean.Message;
import net.talvolio.bacopa.bean.UnReadMessage;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

/**
 * Shows the chat threads, one per card: author, card text, time and a red dot while unread. A
 * tap on one's own card lists its takers; on another's card it opens the chat with the author.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context mCtx;
    private List<Message> mData;
    private RoundedTransformation mRoundedTransformation;

    public MessageAdapter(Context ctx, List<Message> data) {
        mCtx = ctx;
        mData = data;
        // One transformation object is shared by all rows.
        mRoundedTransformation = new RoundedTransformation(8, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message msg = mData.get(position);
        // The avatar path is appended to the image base path, and BacopaApplication's Picasso
        // request transformer then rewrites the URI. A null avatar makes no request at all.
        if (msg.getAuthor().getAvatar() != null) {
            Picasso.with(mCtx)
                    .load(Api.File.IMAGE + msg.getAuthor().getAvatar())
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .transform(mRoundedTransformation)
                    .fit()
                    .into(holder.ivAvatar);
        } else {
            // Set explicitly because view holders are reused and may still show an earlier row's
            // avatar.
            holder.ivAvatar.setImageResource(R.drawable.default_head);
        }
        holder.tvNickname.setText(msg.getAuthor().getName());
        holder.tvContent.setText(msg.getContent());
        holder.tvPubtime.setText(DateUtils.getLastTime(msg.getPubTime()));
        // Both branches set the visibility, so a recycled row never keeps a stale dot. INVISIBLE
        // keeps the dot's space in the layout.
        if (msg.isHasNewChatMessage()) {
            holder.ivRedPoint.setVisibility(View.VISIBLE);
            holder.ivRedPoint.setImageResource(R.drawable.ico_red_solid_point);
        } else {
            holder.ivRedPoint.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind and captures this row's message.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authorId = msg.getAuthor().getUserid();
                if (authorId.equals(Apptools.getCurrentUserId(mCtx))) {
                    Intent it = new Intent(mCtx, TakersActivity.class);
                    it.putExtra("cardid", msg.getCardid());
                    it.putExtra("groupid", msg.getChatgroupid());
                    mCtx.startActivity(it);
                } else {
                    // As in TakersActivity, the chat's unread rows go before it opens.
                    UnReadMessage.deleteAll(UnReadMessage.class, "cardid = ? and userid = ?", msg.getCardid(), authorId);
                    Intent it = new Intent(mCtx, ChatActivity.class);
                    it.putExtra("userId", authorId);
                    it.putExtra("cardid", msg.getCardid());
                    it.putExtra("groupId", msg.getChatgroupid());
                    // Gives ChatActivity the author's name for its title.
                    it.putExtra("user", msg.getAuthor());
                    mCtx.startActivity(it);
                }
            }
        });
    }

    /**
     * Caches the row's five views, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvNickname;
        TextView tvPubtime;
        TextView tvContent;
        ImageView ivRedPoint;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvPubtime = (TextView) itemView.findViewById(R.id.tv_pubtime);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            ivRedPoint = (ImageView) itemView.findViewById(R.id.iv_red_point);
        }
    }
}
