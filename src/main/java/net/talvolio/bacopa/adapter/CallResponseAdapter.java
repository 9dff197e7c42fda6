/*
 * Feeds a RecyclerView with call-response cards. Each row shows the author's avatar, name,
 * relative publish time and text, an optional picture scaled to the screen width, at most one
 * voice-clip player, and take, heart and comment buttons. onBindViewHolder calls one setter per
 * view; each setter paints the row from the Call_Response and attaches click listeners that keep
 * that same item. The take and heart listeners post to the server and change the item in mData in
 * place, so later binds show the new counts and flags. One MediaPlayer, its animation and the
 * isPlaying/currentCardId pair are shared by all rows, so only one clip plays at a time;
 * releasePlayer() ends that player's use.
 */
package net.talvolio.bacopa.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.bean.Call_Response;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONObject;

public class CallResponseAdapter extends RecyclerView.Adapter<CallResponseAdapter.ViewHolder> {
    /**
     * Held as given and changed in place by the click listeners; the row count follows this list's
     * size.
     */
    private List<Call_Response> mData;
    private Context mContext;
    private RoundedTransformation mRoundedTransformation;
    /**
     * The current user's id, read once here. It is compared with author, taker and supporter ids
     * to choose icons and click behaviour.
     */
    private String userid;
    /**
     * One player for the whole list, created in initMediaPlayer and freed by releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Background animation of the play button tapped last; it is stopped when another button is
     * tapped or when the clip completes.
     */
    private AnimationDrawable frameAnimation;
    private boolean isPlaying;
    /**
     * Card whose clip was started last. Together with isPlaying it tells a second tap on the same
     * card (stop) apart from a tap on another card (switch). Holds "none" before any clip has been
     * started.
     */
    private String currentCardId = "none";
    /**
     * Pixel width of the default display, used as the target width for card pictures.
     */
    private int screenWidth;


    public CallResponseAdapter(Context c, List<Call_Response> data) {
        mContext = c;
        mData = data;
        userid = Apptools.getCurrentUserId(c);
        // A single transformation instance is reused for every avatar load.
        mRoundedTransformation = new RoundedTransformation(8, 0);
        initMediaPlayer();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // widthPixels is read only after getMetrics has filled dm from the default display.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    private void initMediaPlayer() {

        mediaPlayer = new MediaPlayer();
        // On completion the player is reset so it will accept a new data source, and the shared
        // flag and animation are stopped. The click handler assigns frameAnimation before any clip
        // can start, so it is set by the time this runs.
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
     * Frees the shared player. Every row's play button uses this one instance, so it is called
     * once, when the list is finished with.
     */
    public void releasePlayer() {
        mediaPlayer.release();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params on the row root in the XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_response, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every setter below receives this same item, and their listeners keep it, so the changes
        // they make land in mData.
        final Call_Response cr = mData.get(position);

        setAvatar(holder.mImageViewAvatar, cr);
        setPicture(holder.mImageViewPicture, cr);
        holder.mTextViewNickname.setText(cr.getAuthor().getName());
        holder.mTextViewTime.setText(DateUtils.getLastTime(cr.getPubTime()));
        holder.mTextViewContent.setText(cr.getContent());
        setResponseListener(holder.mBtnResponse, cr);
        setHeartListener(holder.mBtnHeart, cr);
        setCommentListener(holder.mBtnComment, cr);
        setPlayerButton(holder.layoutPlayer1, holder.layoutPlayer2, cr);

    }

    /**
     * Shows the first picture of the card, or hides the view when the card has none.
     */
    private void setPicture(final ImageView imageView, final Call_Response cr) {
        if (cr.getPictures().length == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            // The cover screen receives the raw first picture path, not the prefixed address that
            // Picasso loads.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CoverActivity.class);
                    intent.putExtra("url", cr.getPictures()[0]);
                    mContext.startActivity(intent);
                }
            });
            int width = StringUtils.IntFromString(cr.getPicx());
            int height = StringUtils.IntFromString(cr.getPicy());
            // Only sizes above 0 are used; anything else (an unparsable size too) hides the picture.
            if (width > 0 && height > 0) {
                // scale the picture to the screen width, keeping its aspect ratio
                if (width != screenWidth) {
                    // Example: on a 1080-pixel screen a 540x300 picture gives rate 2.0 and a
                    // 1080x600 request, while a 2160x1000 picture gives rate 0.5 and 1080x500.
                    double rate = (double) screenWidth / width;
                    width = screenWidth;
                    // The int cast truncates, so a height of 600.9 becomes 600.
                    height = (int) (height * rate);
                }
                // Set explicitly because a recycled row may arrive hidden from an earlier card.
                imageView.setVisibility(View.VISIBLE);
                // The same drawable shows while loading and when the load fails.
                Picasso.with(mContext)
                        .load("http://cdn.example/" + cr.getPictures()[0])
                        .resize(width, height)
                        .error(R.drawable.default_picture)
                        .placeholder(R.drawable.default_picture)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void setAvatar(ImageView imageView, Call_Response cr) {
        // With no avatar no request is made and the default head is shown.
        if (cr.getAuthor().getAvatar() != null) {
            // fit() waits until the ImageView is measured and sizes the image to it before the
            // rounded transformation runs.
            Picasso.with(mContext)
                    .load("http://cdn.example/" + cr.getAuthor().getAvatar())
                    .transform(mRoundedTransformation)
                    .fit()
                    .placeholder(R.drawable.default_head)
                    .error(R.drawable.default_head)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_head);
        }
    }

    /**
     * Shows the take count and turns the icon red when the current user has taken the card. A
     * click sends the author to the takers list, and anyone else to a take request followed by
     * chat.
     */
    private void setResponseListener(final Button btn, final Call_Response cr) {
        btn.setText("" + cr.getTakenCounts());
        // Finding the user among the takers stores true on the item, so later binds of the same
        // item skip this scan.
        if (!cr.isTaked()) {
            // The plain icon is set first because a recycled button may still be red from another
            // card.
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue, 0, 0, 0);
            for (User u : cr.getTakers()) {
                if (userid.equals(u.getUserid())) {
                    cr.setTaked(true);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                    break;
                }
            }
        } else {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
        }

        // The intent and params are built at bind time and captured by the listener, so they carry
        // the ids the item had when it was bound.
        final Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("userId", cr.getAuthor().getUserid());
        intent.putExtra("cardid", cr.getCardid());
        intent.putExtra("groupId", cr.getChatgroupid());

        final RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("cardid", cr.getCardid());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author sees who took the card instead of taking it.
                if (userid.equals(cr.getAuthor().getUserid())) {
                    Intent takersIntent = new Intent(mContext, TakersActivity.class);
                    takersIntent.putExtra("cardid", cr.getCardid());
                    takersIntent.putExtra("groupid", cr.getChatgroupid());
                    mContext.startActivity(takersIntent);
                } else {
                    // The chat opens only after a success response; the failure handler only calls
                    // super, so nothing on screen changes.
                    HttpUtils.post("https://api.example/card/take", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            // Prevents double counting. A user who already took the card still
                            // reaches the chat, but the count stays the same. Example: count 3,
                            // not taken, becomes 4 with a red icon; a later tap leaves 4.
                            if (!cr.isTaked()) {
                                btn.setText("" + (cr.getTakenCounts() + 1));
                                cr.setTakenCounts(cr.getTakenCounts() + 1);
                                cr.setTaked(true);
                                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                            }

                            // start chat activity
                            mContext.startActivity(intent);
                        }
                    });
                }

            }
        });


    }

    /**
     * Binds the support count and heart state, then toggles on click. Each click updates the item
     * and the button at once and posts support or unsupport without reading the reply.
     */
    private void setHeartListener(final Button button, final Call_Response cr) {
        button.setText(cr.getSupportCount());
        List<User> supporters = cr.getSupporters();
        if (!cr.isSupported()) {
            // The plain heart is set first because a recycled button may still show the filled
            // one.
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
            for (User u : supporters) {
                if (userid.equals(u.getUserid())) {
                    cr.setSupported(true);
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
                // The stored count is a decimal string, parsed so it can move by one. For example,
                // "5" becomes "6" on support and "4" on unsupport.
                int num = Integer.parseInt(cr.getSupportCount());
                RequestParams params = new RequestParams();
                params.put("userid", Apptools.getCurrentUserId(mContext));
                params.put("cardid", cr.getCardid());
                // The screen changes before the request is sent; the bare JsonHttpResponseHandler
                // means the server's answer is not inspected.
                if (cr.isSupported()) {
                    cr.setSupported(false);
                    // The user leaves the supporters too, so the next bind does not mark it again.
                    for (User u : cr.getSupporters()) {
                        if (userid.equals(u.getUserid())) {
                            cr.getSupporters().remove(u);
                            break;
                        }
                    }
                    button.setText("" + (num - 1));
                    cr.setSupportCount("" + (num - 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/unsupport", params, new JsonHttpResponseHandler());

                } else {
                    cr.setSupported(true);
                    button.setText("" + (num + 1));
                    cr.setSupportCount("" + (num + 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/support", params, new JsonHttpResponseHandler());

                }
            }
        });

    }

    /**
     * Chooses which of the two player layouts to show and wires its button to play, stop or switch
     * the shared clip.
     */
    private void setPlayerButton(LinearLayout player1, LinearLayout player2, final Call_Response call) {
        // Both layouts start hidden because a recycled row may have shown either one.
        player1.setVisibility(View.GONE);
        player2.setVisibility(View.GONE);
        ImageButton ib_player = null;
        TextView tv_duration = null;

        // A voice with no picture uses player1, a voice alongside a picture uses player2, and no
        // voice, or a voice without its length, leaves both hidden.
        if (call.getPictures().length < 1 && call.getVoices().length > 0 && call.getVoicelen() != null) {
            player1.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player1.findViewById(R.id.ib_player1);
            tv_duration = (TextView) player1.findViewById(R.id.tv_player1);
        } else if (call.getVoices().length > 0 && call.getVoicelen() != null) {
            player2.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player2.findViewById(R.id.ib_player2);
            tv_duration = (TextView) player2.findViewById(R.id.tv_player2);
        }


        // tv_duration is set whenever ib_player is, since both come from the same branch. A
        // voicelen of "12" shows as 12".
        if (ib_player != null && call.getVoicelen() != null) {
            tv_duration.setText(call.getVoicelen() + "\"");

            final ImageButton playerButton = ib_player;
            ib_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previous button's animation is stopped first, so only one row animates.
                    // The cast below needs the button background to be an AnimationDrawable.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        frameAnimation = null;
                    }
                    frameAnimation = (AnimationDrawable) playerButton.getBackground();
                    // A tap on the card that is playing stops the player and resets it to idle,
                    // ready for a new source.
                    if (isPlaying && currentCardId.equals(call.getCardid())) {
                        isPlaying = false;
                        frameAnimation.stop();
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    } else {
                        try {
                            // Switching from another card's clip: stop and reset first, because
                            // MediaPlayer accepts setDataSource only in its idle state.
                            if (isPlaying) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            mediaPlayer.setDataSource("http://cdn.example/" + call.getVoices()[0]);
                            Log.i("***", "http://cdn.example/" + call.getVoices()[0]);
                            // prepareAsync() returns at once; the OnPreparedListener starts the
                            // clip once the source is ready.
                            mediaPlayer.prepareAsync();
                            // isPlaying turns true as soon as preparation starts, before any
                            // sound, so a quick second tap on the same card counts as a stop.
                            isPlaying = true;
                            currentCardId = call.getCardid();
                            frameAnimation.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Resetting returns the player to idle, so a later tap can set another
                            // source.
                            mediaPlayer.reset();
                        }
                    }
                }
            });
        }


    }

    /**
     * Shows the comment count and opens the comment screen for this card, passing its current
     * count.
     */
    private void setCommentListener(Button btn, final Call_Response cr) {
        btn.setText(cr.getCommentCount());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs mContext to be an Activity; the result returns to it with request
                // code UPDATE_COMMENTS.
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("cardid", cr.getCardid());
                intent.putExtra("commentCount", cr.getCommentCount());
                ((Activity) mContext).startActivityForResult(intent, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count reads mData directly, so a caller that changes the list must notify the
        // adapter.
        return mData.size();
    }

    /**
     * Holds a row's views, looked up once by ButterKnife when the holder is created and reused on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_avatar)
        ImageView mImageViewAvatar;

        @InjectView(R.id.tv_nickname)
        TextView mTextViewNickname;

        @InjectView(R.id.tv_time)
        TextView mTextViewTime;

        @InjectView(R.id.tv_content)
        TextView mTextViewContent;

        @InjectView(R.id.iv_pic)
        ImageView mImageViewPicture;

        @InjectView(R.id.btn_heart)
        Button mBtnHeart;

        @InjectView(R.id.btn_response)
        Button mBtnResponse;

        @InjectView(R.id.btn_comment)
        Button mBtnComment;

        /**
         * Voice player for cards without a picture; layoutPlayer2 is used when the card also has a
         * picture.
         */
        @InjectView(R.id.layout_player1)
        LinearLayout layoutPlayer1;

        @InjectView(R.id.layout_player2)
        LinearLayout layoutPlayer2;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
