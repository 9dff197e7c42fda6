/*
 * Lists a card's comments in a RecyclerView, one row per Comment in the list given to the
 * constructor. onCreateViewHolder inflates the comment row, and the ViewHolder injects its views.
 * onBindViewHolder then fills the avatar, name, relative time and text from the item at that
 * position. The list is held as given, so getItemCount and binds follow the caller's changes to
 * it.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Comment;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Context mCtx;
    private List<Comment> mData;
    private RoundedTransformation mRoundedTransformation;


    public CommentAdapter(Context ctx, List<Comment> data) {
        mCtx = ctx;
        mData = data;
        // One rounded transformation is shared by all avatar loads.
        mRoundedTransformation = new RoundedTransformation(8, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent skips the layout params on the row root in the XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = mData.get(position);
        setAvatar(holder.ivAvatar, comment);
        holder.tvNickname.setText(comment.getUser().getName());
        holder.tvPubtime.setText(DateUtils.getLastTime(comment.getPubTime()));
        holder.tvContent.setText(comment.getContent());
    }

    private void setAvatar(ImageView iv, Comment c) {
        // With no avatar no request is made and the default head is shown.
        if (c.getUser().getAvatar() != null) {
            // The placeholder matches the no-avatar image, so a recycled row shows the default
            // head until the new avatar arrives.
            Picasso.with(mCtx)
                    .load("http://cdn.example/" + c.getUser().getAvatar())
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .transform(mRoundedTransformation)
                    .fit()
                    .into(iv);
        } else {
            iv.setImageResource(R.drawable.default_head);
        }
    }

    /**
     * The fields are not private, because ButterKnife's injector in this package assigns them
     * directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_avatar)
        ImageView ivAvatar;
        @InjectView(R.id.tv_nickname)
        TextView tvNickname;
        @InjectView(R.id.tv_pubtime)
        TextView tvPubtime;
        @InjectView(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
