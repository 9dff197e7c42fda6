/*
 * Fills a RecyclerView row from each Call in the list: avatar, flag and country, name, distance,
 * time, text, picture, voice clip, and the heart, response and comment counters. onBindViewHolder
 * drives the work and sets every view on each bind, because holders are reused. It attaches click
 * listeners that open other activities or post to the server. One MediaPlayer and one animation
 * are shared by all rows, so only one voice clip plays at a time, and currentCardId records whose
 * clip it is. The current user's id and record are read once in the constructor, and the overflow
 * menu labels follow that record.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.easemob.chatuidemo.BacopaApplication;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.DetailActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.activity.TranslationActivity;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CallFragment;
import net.talvolio.bacopa.fragment.MeFragment;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.LocationUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAdapter extends RecyclerView.Adapter<CallAdapter.ViewHolder> {
    /**
     * Backing list, read by position in getItemCount and onBindViewHolder. The heart and response
     * handlers change its Call objects in place, so later binds show the new counts and icons.
     */
    private List<Call> mData;
    /**
     * Used for resources, dialogs and intents. The profile and comment listeners cast it to
     * Activity for startActivityForResult, so those clicks need the adapter to be built with an
     * Activity.
     */
    private Context mContext;
    /**
     * Current user's id, read once. It is compared with supporters, takers and the author to
     * choose icons and what a click does.
     */
    private String userid;
    /**
     * Pixel size of the default display, read once in the constructor; screenWidth caps and sizes
     * the content picture.
     */
    private int screenWidth, screenHeight;
    private RoundedTransformation mRoundedTransformation;

    /**
     * Order matters here. initMediaPlayer sets the player's listeners before any row can start a
     * clip. items is built here, before any overflow click reads it. The second label starts as
     * the cancel text when the stored user already has always-translate on.
     */
    public CallAdapter(Context context, List<Call> data) {
        mData = data;
        mContext = context;
        userid = Apptools.getCurrentUserId(mContext);
        mRoundedTransformation = new RoundedTransformation(8, 0);
        initMediaPlayer();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // getMetrics overwrites dm with the default display's real size, which gives the pixel
        // values read on the next lines.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        user = User.FindOneByUserid(Apptools.getCurrentUserId(context));
        items = new String[]{mContext.getResources().getString(R.string.translate),
                mContext.getResources().getString(R.string.always_translate),
                mContext.getResources().getString(R.string.report)};
        if (user.isAlwaysTranslate())
            items[1] = mContext.getResources().getString(R.string.cancel_always_translate);


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_avatar)
        ImageView iv_avatar;
        @InjectView(R.id.tv_nickname)
        TextView tv_nickname;
        @InjectView(R.id.tv_position)
        TextView tv_position;
        @InjectView(R.id.tv_time)
        TextView tv_time;
        @InjectView(R.id.tv_content)
        TextView tv_content;
        @InjectView(R.id.iv_pic)
        ImageView iv_pic;
        @InjectView(R.id.btn_heart)
        Button btn_heart;
        @InjectView(R.id.btn_response)
        Button btn_response;
        @InjectView(R.id.btn_comment)
        Button btn_comment;
        @InjectView(R.id.ib_overflow)
        ImageButton ib_overflow;
        @InjectView(R.id.tv_country)
        TextView tv_country;
        @InjectView(R.id.iv_flag)
        ImageView iv_flag;

        @InjectView(R.id.layout_player1)
        LinearLayout layoutPlayer1;
        @InjectView(R.id.layout_player2)
        LinearLayout layoutPlayer2;

        @InjectView(R.id.rl_call_header)
        RelativeLayout headerLayout;

        View card;


        public ViewHolder(View view) {
            super(view);
            card = view;
            ButterKnife.inject(this, view);
        }


    }

    /**
     * Playback state shared by all rows. frameAnimation is the background animation of the last
     * clicked play button, and isPlaying tells whether a clip has been started. currentCardId is
     * the card whose clip was started last; it holds "none" before the first one.
     */
    private AnimationDrawable frameAnimation;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying;
    private String currentCardId = "none";

    /**
     * On completion the player is reset to idle, so it can take a new data source, and the button
     * animation stops. A prepared clip starts at once, which completes the prepareAsync call made
     * in setPlayerButton.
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
     * Frees the shared player. Nothing in the adapter creates it again, so no clip can play after
     * this call.
     */
    public void releasePlayer() {
        mediaPlayer.release();
    }


    @Override
    public CallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: parent only supplies layout params, and the RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int index) {
        final Call call = mData.get(index);

        // A non-empty avatar path is appended to the CDN base. A null or empty one shows the
        // default head directly, and the same image serves as placeholder and error image.
        String url = call.getAuthor().getAvatar();
        if (url != null && url.length() > 0)
            Picasso.with(mContext)
                    .load("http://cdn.example/" + call.getAuthor().getAvatar())
                    .transform(mRoundedTransformation)
                    .fit()
                    .error(R.drawable.default_head)
                    .placeholder(R.drawable.default_head)
                    .into(viewHolder.iv_avatar);
        else
            viewHolder.iv_avatar.setImageResource(R.drawable.default_head);
        // Avatar and header both open the author's profile, with the same own-or-other routing.
        setAvatarListener(viewHolder.iv_avatar, call);
        setHeaderLayoutListener(viewHolder.headerLayout, call);

        // Flag and country are only written when the author has a nation, and cleared otherwise.
        if (call.getAuthor().getNation() != null) {
            // The flag is loaded at a fixed 60 by 38 pixels, and the country name comes from
            // setCountry.
            Picasso.with(mContext)
                    .load("http://cdn.example/" + call.getAuthor().getNation().getFlag())
                    .resize(60, 38)
                    .into(viewHolder.iv_flag);
            setCountry(viewHolder.tv_country, call);
        } else {
            viewHolder.iv_flag.setImageDrawable(null);
            viewHolder.tv_country.setText("");
        }

        viewHolder.tv_nickname.setText(call.getAuthor().getName());
        // Distance comes from the call's location string; see setDistance.
        setDistance(viewHolder.tv_position, call);
        viewHolder.tv_time.setText(DateUtils.getLastTime(call.getPubTime()));
        viewHolder.tv_content.setText(call.getContent());

        // Listeners are attached again on every bind, so each one captures this row's Call and not
        // the one the recycled holder showed before.
        setContentPic(viewHolder.iv_pic, call);
        setHeartListener(viewHolder.btn_heart, call);
        setResponseListener(viewHolder.btn_response, call);
        setCommentListener(viewHolder.btn_comment, call);
        setViewListener(viewHolder.card, call);
        setOverflowListener(viewHolder.ib_overflow, call);
        setPlayerButton(viewHolder.layoutPlayer1, viewHolder.layoutPlayer2, call);
    }

    private void setHeaderLayoutListener(RelativeLayout headerLayout, final Call call) {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String authorId = call.getAuthor().getUserid();
                // Your own profile opens MyProfileActivity. Anyone else's opens
                // OtherProfileActivity for a result with request code MODIFY_REFRESH, which needs mContext to
                // be an Activity.
                if (authorId.equals(Apptools.getCurrentUserId(mContext))) {
                    Intent it = new Intent(mContext, MyProfileActivity.class);
                    it.putExtra("user", call.getAuthor());
                    mContext.startActivity(it);
                } else {
                    Intent it = new Intent(mContext, OtherProfileActivity.class);
                    it.putExtra("userid", call.getAuthor().getUserid());
                    it.putExtra("user", call.getAuthor());
                    ((Activity) mContext).startActivityForResult(it, MeFragment.MODIFY_REFRESH);
                }
            }
        });
    }

    /**
     * Both players are hidden first, so a recycled row never keeps a button from an earlier call.
     * player2 stays hidden in every case. player1 is shown only when it contains ib_player1 and
     * the call has a voice length. The length is shown followed by a double quote, so 12 reads as
     * 12".
     */
    private void setPlayerButton(final LinearLayout player1, LinearLayout player2, final Call call) {
        player1.setVisibility(View.GONE);
        player2.setVisibility(View.GONE);
        final ImageButton playerButton = (ImageButton) player1.findViewById(R.id.ib_player1);
        TextView tv_duration = (TextView) player1.findViewById(R.id.tv_player1);

        if (playerButton != null && call.getVoicelen() != null) {
            player1.setVisibility(View.VISIBLE);
            tv_duration.setText(call.getVoicelen() + "\"");
            playerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The previous button's animation is stopped first, so switching rows never
                    // leaves two buttons animating. This button's background must be an
                    // AnimationDrawable for the cast that follows.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        frameAnimation = null;
                    }
                    frameAnimation = (AnimationDrawable) playerButton.getBackground();

                    // A second click on the card that is playing stops it. reset returns the
                    // player to idle, so the next setDataSource is accepted.
                    if (isPlaying && currentCardId.equals(call.getCardid())) {
                        isPlaying = false;
                        frameAnimation.stop();
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    } else {
                        try {
                            // A clip from another card is stopped and reset first, because
                            // setDataSource needs an idle player.
                            if (isPlaying) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            // Only the first voice file is played. prepareAsync() returns at
                            // once; the OnPreparedListener starts the clip when the stream is
                            // ready.
                            mediaPlayer.setDataSource("http://cdn.example/" + call.getVoices()[0]);
                            Log.i("***", "http://cdn.example/" + call.getVoices()[0]);
                            mediaPlayer.prepareAsync();
                            // These are set once prepareAsync() returns. An IOException leaves
                            // them as they were.
                            isPlaying = true;
                            currentCardId = call.getCardid();
                            frameAnimation.start();

                        } catch (IOException e) {
                            // After a failed setDataSource the player is reset to idle, so the
                            // next click can try again.
                            e.printStackTrace();
                            mediaPlayer.reset();
                        }
                    }
                }
            });

        } else {
            player1.setVisibility(View.GONE);
        }
    }

    private User user;

    /**
     * Opens a list dialog over items. Positions follow the order built in the constructor: 0 opens
     * TranslationActivity for this card, 1 toggles always-translate and 2 reports the card. Each
     * click builds a new dialog from items, so a label changed by setAlwaysTranslate shows the
     * next time the menu opens.
     */
    private void setOverflowListener(ImageButton ib, final Call call) {

        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                switch (position) {
                                    case 0:
                                        Intent it = new Intent(mContext, TranslationActivity.class);
                                        it.putExtra("cardid", call.getCardid());
                                        mContext.startActivity(it);
                                        break;
                                    case 1:
                                        setAlwaysTranslate();
                                        break;
                                    case 2:
                                        report(call);
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private String[] items;

    /**
     * Sends trans "0" to turn the setting off when it is on, and "1" to turn it on. The local
     * flag, menu label and stored user change only in onSuccess, so a failed request leaves all of
     * them unchanged. Each change posts REFRESH on the default EventBus.
     */
    private void setAlwaysTranslate() {

        // The flag is read when the menu item is clicked, so the request always asks for the
        // opposite of the current state.
        RequestParams params = new RequestParams();
        params.add("userid", Apptools.getCurrentUserId(mContext));
        if (user.isAlwaysTranslate()) {
            params.add("trans", "0");
            HttpUtils.post("https://api.example/user/AlwaysTranslate", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cancel_always_translate_done), Toast.LENGTH_SHORT).show();
                    user.setAlwaysTranslate(false);
                    EventBus.getDefault().post(CallFragment.REFRESH);
                    items[1] = mContext.getResources().getString(R.string.always_translate);
                    user.Update();
                }
            });
        } else {
            params.add("trans", "1");
            HttpUtils.post("https://api.example/user/AlwaysTranslate", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.always_translate_done), Toast.LENGTH_SHORT).show();
                    user.setAlwaysTranslate(true);
                    EventBus.getDefault().post(CallFragment.REFRESH);
                    items[1] = mContext.getResources().getString(R.string.cancel_always_translate);
                    user.Update();
                }
            });
        }
    }

    /**
     * Posts the user and card ids. A toast appears only when the reply's status is "ok"; any other
     * status is silent. A reply without a status throws JSONException, which is only printed. No
     * failure handler is set, so a failed request shows nothing.
     */
    private void report(Call call) {
        RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("cardid", call.getCardid());
        HttpUtils.post("https://api.example/user/report", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if ("ok".equals(response.getString("status"))) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.report_done), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called only when the author has a nation. The simple Chinese name is used when the app
     * language is exactly "zh", and the simple English name in every other case.
     */
    private void setCountry(TextView tv, Call call) {
        if ("zh".equals(BacopaApplication.language)) {
            tv.setText(call.getAuthor().getNation().getCnNameSimple());
        } else {
            tv.setText(call.getAuthor().getNation().getEnNameSimple());
        }

    }

    /**
     * Same routing as the header: your own avatar opens MyProfileActivity with the User. Anyone
     * else's opens OtherProfileActivity for a result, which needs mContext to be an Activity.
     */
    private void setAvatarListener(ImageView avatarImageView, final Call call) {
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String authorId = call.getAuthor().getUserid();
                if (authorId.equals(Apptools.getCurrentUserId(mContext))) {
                    Intent it = new Intent(mContext, MyProfileActivity.class);
                    it.putExtra("user", call.getAuthor());
                    mContext.startActivity(it);
                } else {
                    Intent it = new Intent(mContext, OtherProfileActivity.class);
                    it.putExtra("userid", call.getAuthor().getUserid());
                    it.putExtra("user", call.getAuthor());
                    ((Activity) mContext).startActivityForResult(it, MeFragment.MODIFY_REFRESH);
                }
            }
        });
    }

    /**
     * A click anywhere else on the row opens the detail page for its cardid. Child views with
     * their own listeners take their clicks first.
     */
    private void setViewListener(View view, final Call call) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, DetailActivity.class);
                it.putExtra("cardid", call.getCardid());
                mContext.startActivity(it);
            }
        });
    }

    /**
     * Location is two numbers separated by one space, e.g. "31.2 121.5" gives t1 31.2 and t2
     * 121.5. Two spaces give an empty second part and no space gives none, so the unknown-area
     * text is shown.
     */
    private void setDistance(TextView textView, Call call) {

        if (call.getLocation() != null) {
            try {
                String[] parts = call.getLocation().split(" ");
                double t1 = Double.parseDouble(parts[0]);
                double t2 = Double.parseDouble(parts[1]);
                textView.setText(LocationUtils.getDistan(t1, t2));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                textView.setText(mContext.getResources().getString(R.string.unknow_area));
            }
        } else {
            textView.setText(mContext.getResources().getString(R.string.unknow_area));
        }


    }

    /**
     * Shows the take count, with a red icon when the current user has taken the card. The takers
     * scan runs only while isTaked is false, and a match is cached with setTaked(true), so later
     * binds skip the scan. The intent and params are built once per bind and reused by every click
     * on this row.
     */
    private void setResponseListener(final Button button, final Call call) {

        button.setText("" + call.getTakenCounts());
        if (!call.isTaked()) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue, 0, 0, 0);
            for (User taker : call.getTakers()) {
                if (userid.equals(taker.getUserid())) {
                    call.setTaked(true);
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                    break;
                }
            }
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
        }

        final Intent intent = new Intent(mContext, ChatActivity.class);
        final RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("cardid", call.getCardid());


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author does not take their own card; their click opens the list of takers
                // for it instead.
                if (userid.equals(call.getAuthor().getUserid())) {
                    Intent it = new Intent(mContext, TakersActivity.class);
                    it.putExtra("cardid", call.getCardid());
                    it.putExtra("groupid", call.getChatgroupid());
                    mContext.startActivity(it);
                } else {
                    // Any other user posts a take. onFailure only calls super, so a failed take
                    // changes nothing on screen and opens no chat.
                    HttpUtils.post("https://api.example/card/take", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The count rises once only, because a card already marked taken keeps
                            // its count. Example: count 3 and not yet taken shows 4; a later click
                            // leaves it at 4.
                            if (!call.isTaked()) {
                                button.setText("" + (call.getTakenCounts() + 1));
                                call.setTakenCounts(call.getTakenCounts() + 1);
                                call.setTaked(true);
                                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                            }
                            // When the reply carries a card, the chat opens with the author id,
                            // card id and group id from it, and with the author User looked up by
                            // that id. Otherwise every value comes from the bound Call. A field
                            // missing from the reply's card throws JSONException, which is only
                            // printed, and no chat opens.
                            if (response.has("card")) {
                                try {
                                    String authorId = response.getJSONObject("card").getJSONObject("author").getString("userid");
                                    JSONObject card = response.getJSONObject("card");
                                    intent.putExtra("userId", authorId);
                                    intent.putExtra("cardid", card.getString("cardid"));
                                    intent.putExtra("groupId", card.getString("chatgroupid"));
                                    intent.putExtra("user", User.FindOneByUserid(authorId));
                                    mContext.startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                intent.putExtra("userId", call.getAuthor().getUserid());
                                intent.putExtra("cardid", call.getCardid());
                                intent.putExtra("groupId", call.getChatgroupid());
                                intent.putExtra("user", call.getAuthor());
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * The support count is a String and is shown as it is. The icon is filled when isSupported is
     * set or the user's id is among the supporters. As with takers, a match is cached into the
     * Call so later binds skip the scan.
     */
    private void setHeartListener(final Button button, final Call call) {

        button.setText(call.getSupportCount());

        List<User> supporters = call.getSupporters();
        if (!call.isSupported()) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
            for (User supporter : supporters) {
                if (userid.equals(supporter.getUserid())) {
                    call.setSupported(true);
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    break;
                }
            }
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is parsed at click time, and the change shows at once, before the
                // server answers. Example: with "5", unsupport shows "4" and support shows "6".
                // Both requests use a bare handler, so their replies are never checked and the
                // local count stays changed even if a request fails.
                int num = Integer.parseInt(call.getSupportCount());
                RequestParams params = new RequestParams();
                params.put("userid", Apptools.getCurrentUserId(mContext));
                params.put("cardid", call.getCardid());
                if (call.isSupported()) {
                    call.setSupported(false);
                    // The user leaves the supporters too, so the next bind does not mark it again.
                    for (User supporter : call.getSupporters()) {
                        if (userid.equals(supporter.getUserid())) {
                            call.getSupporters().remove(supporter);
                            break;
                        }
                    }
                    button.setText("" + (num - 1));
                    call.setSupportCount("" + (num - 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/unsupport", params, new JsonHttpResponseHandler());
                } else {
                    // Supporting does not add the user to supporters. isSupported alone keeps the
                    // icon filled on later binds, because the scan is skipped while it is true.
                    call.setSupported(true);
                    button.setText("" + (num + 1));
                    call.setSupportCount("" + (num + 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/support", params, new JsonHttpResponseHandler());
                }
            }
        });

    }

    private void setCommentListener(final Button button, final Call call) {
        // The comment count is a String passed through as is. CommentActivity is started for a
        // result with request code UPDATE_COMMENTS.
        button.setText(call.getCommentCount());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, CommentActivity.class);
                it.putExtra("cardid", call.getCardid());
                it.putExtra("commentCount", call.getCommentCount());
                ((Activity) mContext).startActivityForResult(it, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }

    /**
     * Only the first picture is shown, and a click opens it in CoverActivity. A call with no
     * pictures hides the view.
     */
    private void setContentPic(ImageView imageView, final Call call) {
        if (call.getPictures().length != 0) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, CoverActivity.class);
                    it.putExtra("url", call.getPictures()[0]);
                    mContext.startActivity(it);
                }
            });
            // picx and picy are parsed to the width and height that decide the shape of the
            // request below.
            int width = StringUtils.IntFromString(call.getPicx());
            int height = StringUtils.IntFromString(call.getPicy());

            // Sizes of 0 or below (an unparsable one too) hide the picture.
            if (width > 0 && height > 0) {
                int swidth = width;
                if (swidth > screenWidth)
                    swidth = screenWidth;   //宽度大于屏幕则最大为屏幕宽度
                int sheight = (int) (swidth * 0.75);  //高度默认为宽度*0.75

                imageView.setVisibility(View.VISIBLE);
                // The view's box is always the full screen width by three quarters of it, whatever
                // the picture's shape. The image inside is resized to swidth by sheight.
                imageView.getLayoutParams().height = (int) (screenWidth * 0.75);
                imageView.getLayoutParams().width = screenWidth;

                // The larger of swidth and sheight goes first, and both are halved for the CDN
                // query. Example on a 1080 screen: 1200x800 gives swidth 1080 and sheight 810, so
                // w 540 and h 405. 600x900 gives swidth 600 and sheight 450, and the swap yields w
                // 300 and h 225.
                int big, small;
                if (width > height) {
                    big = swidth;
                    small = sheight;
                } else {
                    big = sheight;
                    small = swidth;
                }
                if (small > big) {
                    int tt = big;
                    big = small;
                    small = tt;
                }
                small /= 2;
                big /= 2;
                // The halved sizes are appended to the first picture's path as a query, e.g.
                // "?imageView/1/w/540/h/405", before the CDN base is prefixed.
                String picurl = call.getPictures()[0];
                picurl += "?imageView/1/w/" + big + "/h/" + small;

                Picasso.with(mContext)
                        .load("http://cdn.example/" + picurl)
                        .resize(swidth, sheight)
                        .placeholder(R.drawable.default_picture)
                        .error(R.drawable.default_picture)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shorthand that reads a string resource through mContext.
     */
    private String getString(int id) {
        return mContext.getResources().getString(id);
    }

}
