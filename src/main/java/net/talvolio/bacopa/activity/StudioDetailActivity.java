/*
 * Shows one card, fetched from the server by the cardid passed in the intent: author avatar and
 * name, text, age, distance, an optional picture and an optional voice clip, plus heart, comment
 * and cart controls. onCreate binds views, creates a single MediaPlayer and reads the current user
 * and screen width, then initdata fetches the card; onResume fetches it again. Each reply is
 * parsed into a Call and handed to setProfile, which fills the views and installs the listeners.
 * The heart button changes its count locally before posting, the cart buttons show the count the
 * server returns, and mediaPlayer, frameAnimation and isPlaying are shared between the play
 * button's listener and the player's callbacks.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Context;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.LocationUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;

public class StudioDetailActivity extends Activity {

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
    @InjectView(R.id.layout_player1)
    LinearLayout layoutPlayer1;
    @InjectView(R.id.layout_player2)
    LinearLayout layoutPlayer2;
    // 音乐播放器
    private MediaPlayer mediaPlayer; // 播放器对象
    // 播放动画
    private AnimationDrawable frameAnimation;
    // 播放状态
    private boolean isPlaying;
    // 屏幕宽度
    private int screenWidth;
    @InjectView(R.id.detail_studio_btn_heart)
    Button btn_heart;
    @InjectView(R.id.detail_studio_btn_comment)
    Button btn_comment;
    @InjectView(R.id.detail_studio_btn_cart_remove)
    Button btn_cart_remove;   //从回忆册移除
    @InjectView(R.id.detail_studio_btn_cart_add)
    Button btn_cart_add;    //添加到回忆册
    @InjectView(R.id.detail_studio_iv_cart)
    ImageView iv_cart;
    @InjectView(R.id.detail_studio_tv_cart_count)
    TextView tv_cart_count;

    /**
     * Built once in onCreate and reused for each avatar load.
     */
    private RoundedTransformation mRoundedTransformation;
    /**
     * The current user's id, read in onCreate; sent with heart and cart posts and matched against
     * the card's supporters.
     */
    private String userid;
    private String[] items;
    /**
     * Taken from the intent's "cardid" extra; it selects the card initdata loads and is posted by
     * setCart.
     */
    private String cardid;
    private Context mContext;
    private User user;


    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.detail_studio_btn_cart_remove)
    public void removeCart() {
        setCart(Api.Cart.REMOVE);
    }

    @OnClick(R.id.detail_studio_btn_cart_add)
    public void addcart() {
        setCart(Api.Cart.ADD);
    }

    /**
     * Posts the cart change for this card, as ProfileSpaceAdaper does; on "ok" the count from the
     * reply is shown.
     */
    private void setCart(String url) {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("cardid", cardid);
        // Only onSuccess is overridden, so a failed request or a status other than "ok" leaves the
        // shown count unchanged.
        HttpUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                if ("ok".equals(response.optString("status"))) {
                    tv_cart_count.setText(response.optString("count"));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_detail);
        ButterKnife.inject(this);
        mContext = getApplicationContext();
        mRoundedTransformation = new RoundedTransformation(4, 2);
        // The player is created before any card loads, so the play listener installed later by
        // setProfile can use it, and onDestroy can release it.
        initMediaPlayer();
        cardid = getIntent().getStringExtra("cardid");
        userid = Apptools.getCurrentUserId(this);
        user=User.FindOneByUserid(userid);
        // The screen width in pixels is kept for setPicture, which scales the picture to fill that
        // width.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initdata();
    }

    /**
     * Runs after onCreate and again whenever the activity returns to the front, for example from
     * CommentActivity, so on first start the card is requested from both places; each reply
     * rebuilds the views and listeners from the new Call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; onCreate created it, so the field is set here.
        mediaPlayer.release();
    }

    private void initdata() {
        HttpUtils.get("https://api.example/card/detail?cardid=" + cardid, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(StudioDetailActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Call call = JSONObject.parseObject(responseString, Call.class);
                setProfile(call);
                // The progress overlay is hidden only after a successful parse and setProfile, so
                // a failed load shows the toast and leaves the overlay in place.
                mFlProgress.setVisibility(View.GONE);
            }
        });
    }


    private void initMediaPlayer() {
        // Starting in onPrepared is needed because the play button uses prepareAsync; onCompletion
        // returns the player to idle and stops the button's animation so the next click can set a
        // data source again.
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
     * 设置调查圈动态内容
     */
    private void setProfile(final Call call) {
        User author = call.getAuthor();
        Picasso.with(this).load("http://cdn.example/" + author.getAvatar()).transform(mRoundedTransformation).fit()
                .placeholder(R.drawable.default_head).error(R.drawable.default_head).into(mIvAvatar);
        mTvNickname.setText(author.getName());
        mTvContent.setText(call.getContent());
        mTvTime.setText(DateUtils.getLastTime(call.getPubTime()));
        setDistance(mTvPosition, call);
        setPicture(call);
        setPlayerButton(layoutPlayer1, layoutPlayer2, call);
        setHeartListener(btn_heart, call);
        setCommentListener(btn_comment, call);
        // When the card belongs to the current user, the four cart views are hidden with
        // INVISIBLE, which keeps their space in the layout.
        if (call.getAuthor().getUserid().equals(Apptools.getCurrentUserId(mContext))){
            btn_cart_add.setVisibility(View.INVISIBLE);
            btn_cart_remove.setVisibility(View.INVISIBLE);
            iv_cart.setVisibility(View.INVISIBLE);
            tv_cart_count.setVisibility(View.INVISIBLE);
        }
    }

    private void setHeartListener(final Button button, final Call call) {
        button.setText(call.getSupportCount());
        List<User> supporters = call.getSupporters();

        // The supported flag may already be set in the parsed Call; otherwise it is derived by
        // searching the supporters for the current userid, and it is set to true on the first
        // match so that a later click unsupports.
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
                // The count is parsed from the Call's string on each click, so it includes earlier
                // clicks: "7" becomes "8" on a support and goes back to "7" on the next click.
                int num = Integer.parseInt(call.getSupportCount());
                RequestParams params = new RequestParams();
                params.put("userid", userid);
                params.put("cardid", call.getCardid());
                // Text, stored count and icon change at once; the post's reply is not used, so the
                // screen neither waits for the server nor rolls back.
                if (call.isSupported()) {
                    //已经赞过，执行反赞
                    call.setSupported(false);
                    button.setText("" + (num - 1));
                    call.setSupportCount("" + (num - 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/unsupport", params, new JsonHttpResponseHandler());
                } else {
                    call.setSupported(true);
                    button.setText("" + (num + 1));
                    call.setSupportCount("" + (num + 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://api.example/user/support", params, new JsonHttpResponseHandler());
                }
            }
        });
    }

    private void setCommentListener(Button btn, final Call call) {
        btn.setText(call.getCommentCount());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("cardid", call.getCardid());
                intent.putExtra("commentCount", call.getCommentCount());
                // Request code UPDATE_COMMENTS. On return, onResume refetches the card whatever the result.
                startActivityForResult(intent, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }

    /**
     * 设置动态的发送距离
     */
    private void setDistance(TextView textView, Call call) {
        // Location holds latitude and longitude separated by one space; "39.9 116.4" gives
        // latitude 39.9 and longitude 116.4, which LocationUtils turns into the shown text.
        if (call.getLocation() != null) {
            try {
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
     * 调查圈图片
     */
    private void setPicture(final Call call) {
        // Only the first picture is used, both for the click-through to CoverActivity, which
        // receives the relative path, and for the displayed image.
        if (call.getPictures().length != 0) {

            mIvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StudioDetailActivity.this, CoverActivity.class);
                    intent.putExtra("url", call.getPictures()[0]);
                    startActivity(intent);
                }
            });
            // The picture's width and height arrive as strings in the card and are converted with
            // StringUtils.
            int imgx = StringUtils.IntFromString(call.getPicx());
            int imgy = StringUtils.IntFromString(call.getPicy());

            // Both sizes must be above 0 for the picture to be shown.
            if (imgx > 0 && imgy > 0) {
                // Scales to the screen width while keeping the aspect ratio: with screenWidth 1080
                // and a 540x300 picture, scale is 2.0 and the target becomes 1080x600; the cast
                // drops any fraction of the height.
                if (imgx != screenWidth) {
                    double scale = (double) screenWidth / imgx;
                    imgx = screenWidth;
                    imgy = (int) (imgy * scale);
                }
                mIvPicture.setVisibility(View.VISIBLE);
                Picasso.with(this).load("http://cdn.example/" + call.getPictures()[0]).resize(imgx, imgy).into(mIvPicture);
            } else {
                mIvPicture.setVisibility(View.INVISIBLE);
            }
        } else {
            mIvPicture.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置调查圈中的录音布局，播放语音等
     */
    private void setPlayerButton(final LinearLayout player1, final LinearLayout player2, final Call call) {
        // 先将播放布局隐藏
        player1.setVisibility(View.GONE);
        player2.setVisibility(View.GONE);

        final ImageButton ib_player;
        TextView tv_duration = null;

        // No picture and at least one voice uses player1, a picture with a voice uses player2, and
        // no voice leaves both hidden with ib_player null.
        if (call.getPictures().length < 1 && call.getVoices().length > 0) {
            player1.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player1.findViewById(R.id.ib_player1);
            tv_duration = (TextView) player1.findViewById(R.id.tv_player1);
        } else if (call.getVoices().length > 0) {
            player2.setVisibility(View.VISIBLE);
            ib_player = (ImageButton) player2.findViewById(R.id.ib_player2);
            tv_duration = (TextView) player2.findViewById(R.id.tv_player2);
        } else {
            ib_player = null;
        }

        // 设置录音播放布局
        if (ib_player != null && call.getVoicelen() != null) {
            // A voicelen of 12 is shown as 12".
            tv_duration.setText(call.getVoicelen() + "\"");
            final ImageButton playerButton = ib_player;

            ib_player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any earlier animation is stopped before the button's background is taken
                    // again; the background must be an AnimationDrawable or the cast fails.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        frameAnimation = null;
                    }
                    frameAnimation = (AnimationDrawable) playerButton.getBackground();
                    // A click while playing stops playback and returns the player to idle, so the
                    // next click plays the clip from the start.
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
                            mediaPlayer.setDataSource("http://cdn.example/" + call.getVoices()[0]);
                            Log.i("***", "http://cdn.example/" + call.getVoices()[0]);
                            // prepareAsync() returns at once; the prepared listener starts
                            // playback when the stream is ready.
                            mediaPlayer.prepareAsync();
                            // isPlaying and the animation switch on before the stream is prepared;
                            // onCompletion switches them off again.
                            isPlaying = true;
                            frameAnimation.start();
                        } catch (IOException e) {
                            // On IOException the player is reset so a later click can set a data
                            // source again, and isPlaying stays false.
                            e.printStackTrace();
                            mediaPlayer.reset();
                        }
                    }

                }
            });

        }
    }
}
