/*
 * Shows studio posts in a RecyclerView. Each item has a title, a date, text, an optional picture,
 * an optional voice clip, heart and comment counts, and a delete button for the post's own author.
 * onBindViewHolder calls one set* helper per feature, and each helper resets its views as well as
 * attaching listeners, because holders are reused across posts. One MediaPlayer, one
 * AnimationDrawable reference and the isPlaying/currentFileId pair are shared by all rows, so one
 * clip plays at a time. Heart and delete actions change mData's File objects and post to the
 * server through HttpUtils.
 */
package net.talvolio.bacopa.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.StudioDetailActivity;
import net.talvolio.bacopa.bean.File;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.ViewHolder> {

    /**
     * Used to inflate views, start activities and read the current user id; setCommentListener
     * casts it to Activity, so it must be one.
     */
    private Context mContext;
    private List<File> mData;
    /**
     * The one player shared by every row, created in the constructor.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to true as soon as preparation is requested, and cleared on completion or on a stop tap.
     */
    private boolean isPlaying;
    /**
     * The animation of the player button tapped last; a new tap stops it and completion stops it
     * too.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Fileid of the clip started last; it holds "none" until the first tap, and together with
     * isPlaying it tells a stop tap from a switch to another clip.
     */
    private String currentFileId = "none";
    /**
     * Screen width in pixels, the cap on picture width in setPicture.
     */
    private int screenWidth;
    private int screenHeight;

    public StudioAdapter(Context ctx, List<File> data) {
        mContext = ctx;
        mData = data;
        initMediaPlayer();
        // getMetrics writes the default display's size into dm, the resources' own metrics object,
        // before the width and height are read.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studio, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final File file = mData.get(position);
        holder.tvTitle.setText(file.getTitle());
        // Only the text before the first space of createtime is passed on; without a space the
        // whole string is.
        holder.tvTime.setText(DateUtils.getStudioItemDate(file.getCreatetime().split(" ")[0]));
        holder.tvContent.setText(file.getContent());
        holder.tvContent.setMaxLines(12);
        setDeleteListener(holder.ibDelete, file);
        setPicture(holder.ivPicture, file);
        setHeartListener(holder.btn_heart, file);
        setCommentListener(holder.btn_comment, file);
        setViewListener(holder.view, file);
        // Cart controls are hidden on the current user's own posts and shown on other posts. Both
        // branches are needed because holders are recycled, and INVISIBLE keeps their space in the
        // layout.
        if (file.getUser().getUserid().equals(Apptools.getCurrentUserId(mContext))) {
            holder.btn_cart_add.setVisibility(View.INVISIBLE);
            holder.btn_cart_remove.setVisibility(View.INVISIBLE);
            holder.iv_cart.setVisibility(View.INVISIBLE);
            holder.tv_cart_count.setVisibility(View.INVISIBLE);
        } else {
            holder.btn_cart_add.setVisibility(View.VISIBLE);
            holder.btn_cart_remove.setVisibility(View.VISIBLE);
            holder.iv_cart.setVisibility(View.VISIBLE);
            holder.tv_cart_count.setVisibility(View.VISIBLE);
        }
        setPlayerButton(holder.layoutPlayer1, holder.layoutPlayer2, file);
    }

    /**
     * On completion the player is reset to idle so the next tap can set a new source, isPlaying is
     * cleared and the button animation stops. The prepared listener starts playback after the
     * prepareAsync call made in setPlayerButton.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
                isPlaying = false;
                frameAnimation.stop();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * Once released, the shared player cannot be used again.
     */
    public void releasePlayer() {
        mediaPlayer.release();
    }

    /**
     * Shows the support count and a filled or outline heart, and toggles support on tap. The
     * button text comes straight from the count string.
     */
    private void setHeartListener(final Button button, final File file) {
        button.setText(file.getSupportCount());
        List<User> supporters = file.getSupporters();
        // The supporters list is scanned only while the flag is false. Finding the current user
        // sets the flag, so later binds skip the scan.
        if (!file.isSupported()) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
            for (User user : supporters
                    ) {
                if (Apptools.getCurrentUserId(mContext).equals(user.getUserid())) {
                    file.setSupported(true);
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    break;
                }
            }
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count string must parse as an int; with "5", un-supporting shows "4" and
                // supporting shows "6".
                int num = Integer.parseInt(file.getSupportCount());
                RequestParams params = new RequestParams();
                params.put("userid", Apptools.getCurrentUserId(mContext));
                params.put("cardid", file.getCardid());
                // The File and the button change at once, before the request is sent with a
                // handler that has no overrides.
                if (file.isSupported()) {
                    file.setSupported(false);
                    // The user leaves the supporters too, so the next bind does not mark it again.
                    for (User user : file.getSupporters()) {
                        if (Apptools.getCurrentUserId(mContext).equals(user.getUserid())) {
                            // Breaking right after the removal keeps the for-each loop from
                            // stepping through a list it has just changed.
                            file.getSupporters().remove(user);
                            break;
                        }
                    }
                    button.setText((num - 1) + "");
                    file.setSupportCount((num - 1) + "");
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://api.app.example/user/unsupport", params, new JsonHttpResponseHandler());
                } else {
                    file.setSupported(true);
                    button.setText((num + 1) + "");
                    file.setSupportCount((num + 1) + "");
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://api.app.example/user/support", params, new JsonHttpResponseHandler());
                }
            }
        });
    }


    /**
     * Shows the comment count and, on tap, starts CommentActivity for a result with the post's
     * cardid and current count.
     */
    private void setCommentListener(Button btn, final File file) {
        btn.setText(file.getCommentCount());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("cardid", file.getCardid());
                intent.putExtra("commentCount", file.getCommentCount());
                ((Activity) mContext).startActivityForResult(intent, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }


    /**
     * The delete button is hidden on every bind and shown only to the post's author. Its params
     * capture the user id and fileid at bind time, and a confirm dialog guards the request.
     */
    private void setDeleteListener(ImageButton btn, final File file) {
        btn.setVisibility(View.GONE);
        final RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("fileid", file.getFileid());
        if (Apptools.getCurrentUserId(mContext).equals(file.getUser().getUserid())) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getResources().getString(R.string.confirm_delete))
                            .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HttpUtils.post("https://api.app.example/studio/delete", params, new JsonHttpResponseHandler("utf-8") {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            super.onSuccess(statusCode, headers, response);
                                            // The File is removed by object, not by position, so
                                            // the right post goes even if the list has shifted
                                            // since binding.
                                            mData.remove(file);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Shows the first picture, scaled, or hides the view. Example: picx 800 and picy 1200 give a
     * ratio of 1.5, which is capped to 0.75; on a 720 px screen x becomes 720 and the height 540,
     * so "?imageView/1/w/720/h/540" is appended. A 400 by 200 picture keeps 400 by 200.
     */
    private void setPicture(final ImageView imageView, final File file) {
        imageView.setVisibility(View.VISIBLE);
        if (file.getPictures().length != 0) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CoverActivity.class);
                    intent.putExtra("url", file.getPictures()[0]);
                    mContext.startActivity(intent);
                }
            });
            int x = StringUtils.IntFromString(file.getPicx());
            int y = StringUtils.IntFromString(file.getPicy());
            // The picture loads only when both sizes parse above 0; otherwise the view is
            // hidden.
            if ((x > 0) && (y > 0)) {
                // Multiplying by 1.0 forces floating-point division, because integer division
                // would give 0 for every picture wider than it is tall.
                double ratio = y * 1.0 / x;
                int targetHeight;
                // Crop tall pictures to at most 3:4 (height:width)
                if (ratio > 3.0 / 4.0) {
                    ratio = 3.0 / 4.0;
                }
                // A picture wider than the screen is scaled down to the screen width.
                if (x > screenWidth) {
                    x = screenWidth;
                }
                // The cast truncates, so 333 × 0.75 = 249.75 becomes 249.
                targetHeight = (int) (x * ratio);
                String picUrl = file.getPictures()[0]+"?imageView/1/w/" + x + "/h/" + targetHeight;
                Picasso.with(mContext)
                        .load("http://media.app.example/" + picUrl)
                        .resize(x, targetHeight)
                        .placeholder(R.drawable.default_picture)
                        .error(R.drawable.default_picture)
                        .into(imageView);
                // Returning here skips the GONE below, which covers both no pictures and unusable
                // sizes.
                return;
            }
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * A tap anywhere on the item opens StudioDetailActivity for the post's cardid.
     */
    private void setViewListener(View view, final File file) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StudioDetailActivity.class);
                intent.putExtra("cardid", file.getCardid());
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * Hides both player layouts; only player1 can come back, and only when there is at least one
     * voice and a voicelen. Each tap plays or stops the first voice through the shared player,
     * with the button's background as the running animation.
     */
    private void setPlayerButton(LinearLayout player1, LinearLayout player2, final File file) {
        player1.setVisibility(View.GONE);
        player2.setVisibility(View.GONE);
        ImageButton ib_player = null;
        TextView tv_duration = null;
        if (file.getVoices().length > 0 && file.getVoicelen() != null) {
            player1.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player1.findViewById(R.id.ib_player1);
            tv_duration = (TextView) player1.findViewById(R.id.tv_player1);
        }
        // ib_player is non-null only when the block above ran, so this branch implies that a voice
        // exists.
        if ((ib_player != null) && (file.getVoicelen() != null)) {
            // A voicelen of "12" shows as 12".
            tv_duration.setText(file.getVoicelen() + "\"");
            final ImageButton playerButton = ib_player;
            ib_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This stops the animation left running by the previous tap, which may belong
                    // to another row.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        frameAnimation = null;
                    }
                    // The button's background must be an AnimationDrawable for this cast to work.
                    frameAnimation = (AnimationDrawable) playerButton.getBackground();
                    // A second tap on the clip that is playing stops it, and reset returns the
                    // player to idle.
                    if (isPlaying && currentFileId.equals(file.getFileid())) {
                        isPlaying = false;
                        frameAnimation.stop();
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    } else {
                        try {
                            // When switching clips, stop and reset return the player to idle, the
                            // only state in which setDataSource is allowed.
                            if (isPlaying) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            mediaPlayer.setDataSource("http://media.app.example/" + file.getVoices()[0]);
                            Log.i("***", "http://media.app.example/" + file.getVoices()[0]);
                            // prepareAsync() returns at once; the OnPreparedListener starts
                            // playback once the clip is prepared.
                            mediaPlayer.prepareAsync();
                            // The flags are set before any sound starts, so a second tap during
                            // preparation counts as a stop tap.
                            isPlaying = true;
                            currentFileId = file.getFileid();
                            frameAnimation.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mediaPlayer.reset();
                        }

                    }
                }
            });
        }
    }


    /**
     * view keeps the item's root for whole-item clicks, and ButterKnife fills the annotated fields
     * from item_studio's ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_pic)
        ImageView ivPicture;
        @InjectView(R.id.tv_title)
        TextView tvTitle;
        @InjectView(R.id.tv_time)
        TextView tvTime;
        @InjectView(R.id.tv_content)
        TextView tvContent;
        @InjectView(R.id.ib_delete)
        ImageButton ibDelete;
        @InjectView(R.id.layout_player1)
        LinearLayout layoutPlayer1;
        @InjectView(R.id.layout_player2)
        LinearLayout layoutPlayer2;
        @InjectView(R.id.item_studio_btn_heart)
        Button btn_heart;
        @InjectView(R.id.item_studio_btn_comment)
        Button btn_comment;
        @InjectView(R.id.item_studio_btn_cart_remove)
        Button btn_cart_remove;
        @InjectView(R.id.item_studio_btn_cart_add)
        Button btn_cart_add;
        @InjectView(R.id.item_studio_iv_cart)
        ImageView iv_cart;
        @InjectView(R.id.item_studio_tv_cart_count)
        TextView tv_cart_count;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.inject(this, itemView);
        }
    }

}
