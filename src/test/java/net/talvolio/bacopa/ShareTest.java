/*
 * Opens the share screen and checks its two QR code image views. It then taps the four share
 * buttons in turn, each time expecting a "Shared" toast. The toast record is reset before each
 * tap, so each wait ends only on that button's own toast.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import net.talvolio.bacopa.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestCase {
    @Test
    public void eachShareButtonShowsTheAnswerOfTheShareSdk() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertTrue(a.findViewById(R.id.ivQrIos) instanceof ImageView);
        assertTrue(a.findViewById(R.id.ivQrAndroid) instanceof ImageView);
        for (int button : new int[] {R.id.btnShareSinaWeibo, R.id.btnShareWeChatCircle, R.id.btnShareWeChat, R.id.btnShareToQQ}) {
            ShadowToast.reset();
            a.findViewById(button).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        }
    }
}
