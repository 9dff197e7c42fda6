/*
 * Screen that shows two QR-code images loaded from remote addresses and offers share buttons for
 * four social platforms through ShareSDK. Each button handler looks up its platform by name,
 * stores it in the platform field and passes it to share. share builds the same title, text, image
 * and site parameters for every platform and registers this activity as the result listener.
 * Completion and error callbacks post a toast on the UI thread, and cancellation shows nothing.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import net.talvolio.bacopa.R;

public class ShareActivity extends Activity implements PlatformActionListener{

    @InjectView(R.id.ivQrIos)
    ImageView IvQrIos;
    @InjectView(R.id.ivQrAndroid)
    ImageView IvQrAndroid;
    /**
     * Holds the platform from the most recent button press and is overwritten on each one; inside
     * share the parameter of the same name shadows it.
     */
    private Platform platform;

    @OnClick(R.id.ivSettingBack)
    public void back(){
        finish();
    }

    @OnClick(R.id.btnShareSinaWeibo)
    public void shareToWeibo(){
       platform = ShareSDK.getPlatform(SinaWeibo.NAME);
       share(platform);
    }

    @OnClick(R.id.btnShareWeChatCircle)
    public void shareToWechatMoments(){
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
        share(platform);
    }

    @OnClick(R.id.btnShareWeChat)
    public void shareToWechat(){
        platform = ShareSDK.getPlatform(Wechat.NAME);
        share(platform);
    }

    @OnClick(R.id.btnShareToQQ)
    public void shareToQQ(){
        platform = ShareSDK.getPlatform(QQ.NAME);
        share(platform);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView, because injection looks the annotated ids up in the inflated
        // layout and throws if one is missing.
        ButterKnife.inject(this);

        // Picasso downloads in the background and fills the ImageView when the image arrives, so
        // onCreate does not wait for the network.
        Picasso.with(this)
                .load("http://cdn.example/qrcode/ios_itunes_qrcode.png")
                .into(IvQrIos);

        Picasso.with(this)
                .load("http://cdn.example/qrcode/android_download_qrcode.png")
                .into(IvQrAndroid);
    }

    /**
     * Every platform receives identical content; only the platform passed in decides where it is
     * posted.
     */
    private void share(Platform platform){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("乐友交各国朋友");
        sp.setTitleUrl("http://www.sharesite.example");
        sp.setText("For foreigners in China,交各国朋友");
        sp.setSite("乐友");
        sp.setImageUrl("http://cdn.example/200-200.png");
        sp.setSiteUrl("http://www.sharesite.example");
        // The listener is set before share is called so that the result reaches onComplete or
        // onError.
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The result callback can arrive off the main thread, so the toast is posted to the UI
        // thread before it is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareActivity.this,getResources().getString(R.string.share_done),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

        // Any error shows the same generic failure message; the throwable and the code are not
        // shown to the user.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareActivity.this,getResources().getString(R.string.share_failed),Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
