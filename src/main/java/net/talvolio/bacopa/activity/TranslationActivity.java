/*
 * Shows one card, loaded by the "cardid" extra. It fills in the author's avatar and name, the post
 * age, the distance, the picture and a server-translated text, and wires the heart, take and
 * comment buttons. All of this happens inside the load callback, so the buttons have no listeners
 * and the progress frame stays visible until the card arrives. The parsed Call object is shared by
 * every listener and updated in place (translated text, taken and supported flags, counts), so
 * later clicks read those updated values.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Call;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.LocationUtils;
import net.talvolio.bacopa.utils.StringUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONException;

public class TranslationActivity extends Activity {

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
    @InjectView(R.id.btn_heart)
    Button mBtnHeart;
    @InjectView(R.id.btn_response)
    Button mBtnResponse;
    @InjectView(R.id.btn_comment)
    Button mBtnComment;

    private RoundedTransformation mRoundedTransformation;
    private String cardid;
    /**
     * The current user's id, compared against the card's author, takers and supporters.
     */
    private String userid;
    private int screenWidth;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);
        ButterKnife.inject(this);
        cardid = getIntent().getStringExtra("cardid");
        userid = Apptools.getCurrentUserId(this);
        mRoundedTransformation = new RoundedTransformation(4, 2);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is measured before the request starts, so setPicture can
        // scale against it.
        screenWidth = dm.widthPixels;

        HttpUtils.get("https://server.example/card/detail?cardid=" + cardid, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure only a toast is shown. The progress frame stays visible and the
                // buttons stay without listeners.
                Toast.makeText(TranslationActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Call call = JSONObject.parseObject(responseString, Call.class);
                setProfile(call);
                setHeartListener(mBtnHeart, call);
                setResponseListener(mBtnResponse, call);
                setCommentListener(mBtnComment, call);
                mFlProgress.setVisibility(View.GONE);
            }
        });
    }

    private void setProfile(final Call call) {
        User author = call.getAuthor();
        Picasso.with(this)
                .load("http://cdn.example/" + author.getAvatar())
                .transform(mRoundedTransformation)
                .fit()
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
                .into(mIvAvatar);
        mTvNickname.setText(author.getName());
        // The translation arrives asynchronously, and the text view keeps its previous contents
        // until then.
        translateContent(mTvContent, call);
        mTvTime.setText(DateUtils.getLastTime(call.getPubTime()));
        setDistance(mTvPosition, call);
        setPicture(call);

    }

    /**
     * Posts the card text with the OS language as the target. On success the translation is both
     * shown and written back into call, so later reads of getContent return translated text. If
     * "translate" is missing, the original content is shown instead.
     */
    private void translateContent(final TextView textView, final Call call) {
        RequestParams params = new RequestParams();
        params.add("content", call.getContent());
        params.add("to", Apptools.getOsLanguage());
        HttpUtils.post("https://server.example/explore/fanyi", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String str = response.getString("translate");
                    textView.setText(str);
                    call.setContent(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                    textView.setText(call.getContent());
                }
            }
        });
    }

    /**
     * A null location shows the unknown-area text. Otherwise the parsed coordinates are handed to
     * LocationUtils.getDistan, which produces the displayed text.
     */
    private void setDistance(TextView textView, Call call) {
        if (call.getLocation() != null) {
            try {
                // Location is expected as "latitude longitude" separated by one space, e.g. "31.2
                // 121.5". A non-numeric or missing part shows the unknown-area text.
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

    private void setPicture(final Call call) {
        // With no pictures the view is made INVISIBLE, which still keeps its layout space.
        // Otherwise only the first picture is used, both here and on the cover screen.
        if (call.getPictures().length == 0) {
            mIvPicture.setVisibility(View.INVISIBLE);
        } else {
            mIvPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TranslationActivity.this, CoverActivity.class);
                    intent.putExtra("url", call.getPictures()[0]);
                    startActivity(intent);
                }
            });
            // The card's picx and picy strings give the picture's pixel size.
            int width = StringUtils.IntFromString(call.getPicx());
            int height = StringUtils.IntFromString(call.getPicy());
            // Both dimensions must be above 0, otherwise the picture stays hidden.
            if (width > 0 && height > 0) {
                // Scale the picture to the screen width, keeping its aspect ratio
                if (width != screenWidth) {
                    // Example: with a 1080-pixel-wide screen, picx 540 and picy 300 give a ratio
                    // of 2.0 and a size of 1080 x 600. A 2160 x 1200 picture shrinks to 1080 x 600
                    // the same way, and the height is truncated by the int cast.
                    double changeRatio = (double) screenWidth / width;
                    width = screenWidth;
                    height = (int) (height * changeRatio);
                }
                mIvPicture.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load("http://cdn.example/" + call.getPictures()[0])
                        .resize(width, height)
                        .into(mIvPicture);
            } else {
                mIvPicture.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setResponseListener(final Button btn, final Call call) {
        // The icon turns red when the card already says taken, or when the current user appears
        // among the takers. The second case also sets the taken flag, so a later click does not
        // count the user again.
        btn.setText("" + call.getTakenCounts());
        if (!call.isTaked()) {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue, 0, 0, 0);
            for (User tuser : call.getTakers()) {
                if (userid.equals(tuser.getUserid())){
                    call.setTaked(true);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
                    break;
                }
            }
        } else {
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_dialogue_red, 0, 0, 0);
        }

        // Built once and reused by every successful take. It opens the chat with the card's author
        // in the card's group.
        final Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", call.getAuthor().getUserid());
        intent.putExtra("cardid", call.getCardid());
        intent.putExtra("groupId", call.getChatgroupid());

        final RequestParams params = new RequestParams();
        params.put("userid", Apptools.getCurrentUserId(this));
        params.put("cardid", call.getCardid());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The author sees the takers list instead of taking their own card.
                if (userid.equals(call.getAuthor().getUserid())) {
                    Intent intent = new Intent(TranslationActivity.this, TakersActivity.class);
                    intent.putExtra("cardid", call.getCardid());
                    intent.putExtra("groupid", call.getChatgroupid());
                    startActivity(intent);
                } else {
                    // A failed take opens no chat. A successful one always opens the chat, and the
                    // count rises only if the user had not taken the card before.
                    HttpUtils.post("https://server.example/card/take", params, new JsonHttpResponseHandler("utf-8") {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            if (!call.isTaked()) {// 原来不是taker
                                btn.setText("" + (call.getTakenCounts() + 1));
                                call.setTakenCounts(call.getTakenCounts() + 1);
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

    private void setCommentListener(Button btn, final Call call) {
        // The current count is also passed to CommentActivity, which is opened for a result with
        // CommentActivity.UPDATE_COMMENTS.
        btn.setText(call.getCommentCount());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TranslationActivity.this, CommentActivity.class);
                intent.putExtra("cardid", call.getCardid());
                intent.putExtra("commentCount", call.getCommentCount());
                startActivityForResult(intent, CommentActivity.UPDATE_COMMENTS);
            }
        });
    }

    private void setHeartListener(final Button button, final Call call) {

        // 初始化按钮状态，是否点赞
        button.setText(call.getSupportCount());
        // Same pattern as the take button: finding the current user among the supporters marks the
        // call as supported and shows the clicked heart.
        List<User> supporters = call.getSupporters();
        if (!call.isSupported()) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
            for (User tuser : supporters) {
                if (userid.equals(tuser.getUserid())) {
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
                // Toggles locally before posting. Example: a count of "5" while supported shows 4
                // with the plain heart, then posts unsupport. Neither response is inspected, so
                // the display shows only the local toggle.
                int num = Integer.parseInt(call.getSupportCount());
                RequestParams params = new RequestParams();
                params.put("userid", userid);
                params.put("cardid", call.getCardid());
                if (call.isSupported()) {
                    call.setSupported(false);
                    button.setText("" + (num - 1));
                    call.setSupportCount("" + (num - 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart, 0, 0, 0);
                    HttpUtils.post("https://server.example/user/unsupport", params, new JsonHttpResponseHandler() {
                    });
                } else {
                    call.setSupported(true);
                    button.setText("" + (num + 1));
                    call.setSupportCount("" + (num + 1));
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_heart_click, 0, 0, 0);
                    HttpUtils.post("https://server.example/user/support", params, new JsonHttpResponseHandler() {
                    });
                }
            }
        });
    }

}
