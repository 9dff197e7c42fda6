/*
 * Shows one card in detail: its author, text, distance, age, picture, voice clip and counters for
 * hearts, takes and comments. onCreate requests the card named by the "cardid" extra, and the
 * response is parsed into a Call and handed to setProfile. setProfile fills the views and calls
 * one setter per part to attach that part's click behaviour. Heart and take clicks update the Call
 * and the button in place, while comments, translation, chat and the takers list open other
 * screens. The voice button and the player's completion listener share mediaPlayer, frameAnimation
 * and isPlaying, and the overflow menu reads items, which setAlwaysTranslate rewrites after a
 * successful toggle.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CallFragment;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.LocationUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONException;

public class DetailActivity extends Activity {

    @InjectView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @InjectView(R.id.tv_nickname)
    TextView mTvNickname;
    @InjectView(R.id.tv_position)
    TextView mTvPosition;
    @InjectView(R.id.tv_time)
    TextView mTvTime;
    @InjectView(R.id.tv_content)
    TextView mTvContent;
    @InjectView(R.id.iv_pic)
    ImageView mIvPicture;
    @InjectView(R.id.progress)
    FrameLayout mFlProgress;
    /**
     * Application context taken in onCreate, used for intents, resources, toasts and the current
     * user id.
     */
    private Context mContext;
    @InjectView(R.id.layout_player1)
    LinearLayout layoutPlayer1;
    @InjectView(R.id.layout_player2)
    LinearLayout layoutPlayer2;
    @InjectView(R.id.detail_activity_btn_heart)
    Button btn_heart;
    @InjectView(R.id.detail_activity_btn_comment)
    Button btn_comment;
    @InjectView(R.id.detail_activity_btn_response)
    Button btn_response;
    @InjectView(R.id.detail_activity_ib_overflow)
    ImageButton ib_overflow;
    private RoundedTransformation mRoundedTransformation;
    private MediaPlayer mediaPlayer;
    /**
     * Background animation of the voice button last tapped; it is replaced on each tap and stopped
     * by the completion listener.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Becomes true once prepareAsync has been called without an IO error. It becomes false when
     * the clip completes or the button is tapped again.
     */
    private boolean isPlaying;
    private String cardid;
    private String userid;
    /**
     * Screen width in pixels, read in onCreate and used by setPicture to scale the picture.
     */
    private int screenWidth;
    /**
     * Overflow menu labels. Each index must match its case in setOverflowListener: 0 translate, 1
     * always translate or its cancel text, 2 report.
     */
    private String[] items;
    /**
     * Local record of the current user; its always-translate flag chooses the label at items[1]
     * and the value setAlwaysTranslate sends.
     */
    private User user;

    @OnClick(R.id.ib_back)
    public void back() {
        // Closes the screen; the injector binds this to the back button.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, which finds the annotated views in it;
        // the response handler below then writes to those views.
        setContentView(R.layout.activity_detail);
        ButterKnife.inject(this);
        mContext = getApplicationContext();
        mRoundedTransformation = new RoundedTransformation(4, 2);
        initMediaPlayer();
        cardid = getIntent().getStringExtra("cardid");
        userid = Apptools.getCurrentUserId(this);
        user = User.FindOneByUserid(userid);
        // Fills dm with the default display's metrics, so screenWidth is known before the response
        // can reach setPicture.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The card is requested asynchronously. Until the response arrives, the progress frame
        // stays visible and the views keep their layout defaults.
        HttpUtils.get("https://api.backend.example/card/detail?cardid=" + cardid, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // On failure only a toast is shown, and the progress frame stays visible.
                Toast.makeText(DetailActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // fastjson maps the response body onto Call. The progress frame is hidden only
                // after setProfile has filled every view.
                Call call = JSONObject.parseObject(s, Call.class);
                setProfile(call);
                mFlProgress.setVisibility(View.GONE);
            }
        });

        // Built after the request is sent, but read only when the overflow button is tapped, and
        // that button is wired only once the response arrives.
        items = new String[]{mContext.getResources().getString(R.string.translate), mContext.getResources().getString(R.string.always_translate), mContext.getResources().getString(R.string.report)};
        // If the user already has always-translate on, the second entry offers to cancel it
        // instead.
        if (user.isAlwaysTranslate()) {
            items[1] = mContext.getResources().getString(R.string.cancel_always_translate);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player, which also stops any clip still playing.
        mediaPlayer.release();
    }

    /**
     * One player is reused for every tap. It starts once prepared. On completion (or a failed
     * preparation) it is reset to idle so the next tap can set a data source again, and the button
     * animation stops.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
                isPlaying = false;
                frameAnimation.stop();
            }
        });
    }


    /**
     * Fills the author block directly and hands each remaining part to its own setter. Each setter
     * reads the same Call and may change its flags and counts.
     */
    private void setProfile(final Call call) {
        User author = call.getAuthor();
        // The avatar path is appended to the CDN host. The default head is shown while loading and
        // if loading fails.
        Picasso.with(this)
                .load("http://cdn.backend.example/" + author.getAvatar())
                .transform(mRoundedTransformation)
                .fit()
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .into(mIvAvatar);

        mTvNickname.setText(author.getName());
        mTvContent.setText(call.getContent());
        mTvTime.setText(DateUtils.getLastTime(call.getPubTime()));

        setDistance(mTvPosition, call);
        setPicture(call);
        setPlayerButton(layoutPlayer1, layoutPlayer2, call);
        setHeartListener(btn_heart, call);
        setResponseListener(btn_response, call);
        setCommentListener(btn_comment, call);
        setOverflowListener(ib_overflow, call);
    }


    /**
     * Sets the heart count and icon, and makes each click toggle the current user's support. The
     * Call holds the count and flag that later clicks read.
     */
    private void setHeartListener(final Button button, final Call call) {
        button.setText(call.getSupportCount());

        List<User> supporters = call.getSupporters();
        // The supported flag is also set when the supporters list contains the current user id, so
        // such a card shows the filled heart even if the server did not mark it supported.
        if (!call.isSupported()) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
            for (User user : supporters) {
                if (userid.equals(user.getUserid())) {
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
            public void onClick(View v) {

                // The count is stored as a string in Call, so each click parses it. For example,
                // "5" becomes 4 on unsupport or 6 on support.
                int num = Integer.parseInt(call.getSupportCount());


                RequestParams params = new RequestParams();
                params.put("userid", userid);
                params.put("cardid", call.getCardid());
                // The flag, count and icon change before the request is sent. The response handler
                // is empty, so the request's result never changes them back.
                if (call.isSupported()) {
                    call.setSupported(false);
                    button.setText(num - 1 + "");
                    call.setSupportCount((num - 1) + "");
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://api.backend.example/user/unsupport", params, new JsonHttpResponseHandler());
                } else {
                    call.setSupported(true);
                    button.setText((num + 1) + "");
                    call.setSupportCount((num + 1) + "");
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://api.backend.example/user/support", params, new JsonHttpResponseHandler());
                }
            }
        });
    }

    /**
     * Shows the take count and icon. A click opens the takers list for the card's author, or takes
     * the card and opens the chat for anyone else.
     */
    private void setResponseListener(final Button btn, final Call call) {
        btn.setText(call.getTakenCounts() + "");
        // As with hearts, appearing in the takers list marks the card as taken by the current
        // user.
        if (!call.isTaked()) {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue, 0, 0, 0);
            for (User user : call.getTakers()) {
                if (userid.equals(user.getUserid())) {
                    call.setTaked(true);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                    break;
                }
            }
        } else {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
        }


        // The chat intent and the request params are built once here and reused by every click.
        final Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("userId", call.getAuthor().getUserid());
        intent.putExtra("cardid", call.getCardid());
        intent.putExtra("groupId", call.getChatgroupid());
        intent.putExtra("user", call.getAuthor());

        final RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("cardid", call.getCardid());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author does not take their own card; instead they see the list of users who
                // took it.
                if (userid.equals(call.getAuthor().getUserid())) {
                    Intent takersIntent = new Intent(mContext, TakersActivity.class);
                    takersIntent.putExtra("cardid", call.getCardid());
                    takersIntent.putExtra("groupid", call.getChatgroupid());
                    startActivity(takersIntent);
                } else {
                    HttpUtils.post("https://api.backend.example/card/take", params, new JsonHttpResponseHandler("utf-8") {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The count rises only on the first successful take, so later clicks
                            // just reopen the chat. A failed request opens nothing.
                            if (!call.isTaked()) {
                                btn.setText((call.getTakenCounts() + 1) + "");
                                call.setTakenCounts((call.getTakenCounts() + 1));
                                call.setTaked(true);
                                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                            }
                            startActivity(intent);
                        }
                    });
                }

            }
        });
    }

    /**
     * Shows the comment count and opens the comment screen for this card, passing that count
     * along.
     */
    private void setCommentListener(final Button btn, final Call call) {
        btn.setText(call.getCommentCount());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("cardid", call.getCardid());
                intent.putExtra("commentCount", call.getCommentCount());
                // UPDATE_COMMENTS identifies this launch when the comment screen returns a result.
                startActivityForResult(intent, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }

    /**
     * The dialog is built on each click, so it reads items at that moment and shows whatever label
     * setAlwaysTranslate last set.
     */
    private void setOverflowListener(final ImageButton ib, final Call call) {
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DetailActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(mContext, TranslationActivity.class);
                                        intent.putExtra("cardid", call.getCardid());
                                        startActivity(intent);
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

    /**
     * Reports the card for the current user. A toast confirms only when the response status is
     * "ok"; a failed request shows nothing.
     */
    private void report(final Call call) {
        RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(mContext));
        params.put("cardid", call.getCardid());
        HttpUtils.post("https://api.backend.example/user/report", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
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
     * Sends the opposite of the user's current always-translate flag: trans "0" turns it off and
     * "1" turns it on. Only on success does it flip the local flag, post REFRESH on the default
     * EventBus, swap the label in items[1] and save the user with Update(). A failed request
     * changes none of these.
     */
    private void setAlwaysTranslate() {
        RequestParams params = new RequestParams();
        params.add("userid", Apptools.getCurrentUserId(mContext));
        if (user.isAlwaysTranslate()) {
            params.add("trans", "0");
            HttpUtils.post("https://api.backend.example/user/AlwaysTranslate", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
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
            HttpUtils.post("https://api.backend.example/user/AlwaysTranslate", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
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
     * Location is expected as latitude and longitude separated by one space, for example "31.2
     * 121.5". A null location, a missing part or a non-numeric part shows the unknown-area text.
     */
    private void setDistance(TextView textView, Call call) {
        if (call.getLocation() != null) {
            try {
                // Parts after the second are ignored.
                String[] strings = call.getLocation().split(" ");
                double latitude = Double.parseDouble(strings[0]);
                double longitude = Double.parseDouble(strings[1]);
                textView.setText(LocationUtils.getDistan(latitude, longitude));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                textView.setText(getResources().getString(R.string.unknow_area));
            }
        } else {
            textView.setText(getResources().getString(R.string.unknow_area));
        }
    }

    /**
     * Shows the first picture scaled to screen width, and opens it full-screen on tap. With no
     * pictures, or with a size of 0 or below (an unparsable size among them), the view is made
     * invisible but keeps its space.
     */
    private void setPicture(final Call call) {
        if (call.getPictures().length != 0) {
            mIvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first picture opens full screen, and the next screen receives its
                    // path without the CDN host.
                    Intent intent = new Intent(DetailActivity.this,CoverActivity.class);
                    intent.putExtra("url",call.getPictures()[0]);
                    startActivity(intent);
                }
            });
            int width = StringUtils.IntFromString(call.getPicx());
            int height = StringUtils.IntFromString(call.getPicy());
            if (width > 0 && height > 0) {
                // scale the picture to the screen width, keeping its aspect ratio
                if (width != screenWidth) {
                    // Worked example: with a screen 1080 wide, a 540 by 300 picture gives a rate
                    // of 2.0 and is resized to 1080 by 600. A wider picture is scaled down the
                    // same way, and the new height is truncated to an int.
                    double rate = (double) screenWidth / width;
                    width = screenWidth;
                    height = (int) (height * rate);
                }
                mIvPicture.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load("http://cdn.backend.example/" + call.getPictures()[0])
                        .resize(width, height)
                        .into(mIvPicture);
            } else {
                mIvPicture.setVisibility(View.INVISIBLE);
            }
        } else {
            mIvPicture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both player layouts are hidden first. player1 is shown for a card with voice but no
     * pictures, player2 for a card with both, and neither for a card without voice.
     */
    private void setPlayerButton(LinearLayout player1, LinearLayout player2, final Call call) {
        player1.setVisibility(View.GONE);
        player2.setVisibility(View.GONE);

        ImageButton ib_player = null;
        TextView tv_duration = null;
        if (call.getPictures().length < 1 && call.getVoices().length > 0) {
            player1.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player1.findViewById(R.id.ib_player1);
            tv_duration = (TextView) player1.findViewById(R.id.tv_player1);
        } else if (call.getVoices().length > 0) {
            player2.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player2.findViewById(R.id.ib_player2);
            tv_duration = (TextView) player2.findViewById(R.id.tv_player2);
        }

        // The button is wired only when a layout was chosen and a voice length is present;
        // otherwise the visible layout keeps its default duration text and gets no click handler.
        if (ib_player != null && call.getVoicelen() != null) {

            // A voice length of 12 shows as 12 followed by a double quote mark.
            tv_duration.setText(call.getVoicelen() + "\"");
            final ImageButton finalIbPlayer = ib_player;
            ib_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any animation from an earlier tap is stopped and dropped before this
                    // button's background is taken. That background must be an AnimationDrawable
                    // for the cast to succeed.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        frameAnimation = null;
                    }
                    frameAnimation = (AnimationDrawable) finalIbPlayer.getBackground();
                    // A tap while playing stops and resets the player, so the next tap can set a
                    // data source again.
                    if (isPlaying) {
                        isPlaying = false;
                        frameAnimation.stop();
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    } else {
                        try {
                            if (isPlaying) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                            }
                            // Only the first voice clip is played. prepareAsync() returns at once,
                            // and the prepared listener starts the stream once it is ready. An IO
                            // error resets the player and leaves isPlaying false with no animation
                            // running.
                            mediaPlayer.setDataSource("http://cdn.backend.example/" + call.getVoices()[0]);
                            Log.i("***", "http://cdn.backend.example/" + call.getVoices()[0]);
                            mediaPlayer.prepareAsync();
                            isPlaying = true;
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
}
