package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.activity.TranslationActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CardActionsTest extends AppTestCase {
    @Test
    public void likeTakeAndOverflowMenuOnAHomeCard() {
        User bob = signIn("act_bob", "pw");
        String card = callJson("/card/add", "userid", bob.getUserid(), "content", "Near the Bund", "location", "31.2 121.5")
                .getJSONObject("card").getString("cardid");
        User ann = signIn("act_ann", "pw");
        setDeviceLocation(31.23, 121.47);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> row(rv, 0) != null);
        assertEquals("4km", text(row(rv, 0), R.id.tv_position));

        row(rv, 0).findViewById(R.id.btn_heart).performClick();
        assertEquals("1", text(row(rv, 0), R.id.btn_heart));
        waitFor(() -> "1".equals(callJson("/card/detail", "cardid", card).getString("supportCount")));
        row(rv, 0).findViewById(R.id.btn_heart).performClick();
        assertEquals("0", text(row(rv, 0), R.id.btn_heart));
        waitFor(() -> "0".equals(callJson("/card/detail", "cardid", card).getString("supportCount")));

        row(rv, 0).findViewById(R.id.btn_response).performClick();
        Intent chat = started(main, ChatActivity.class);
        assertEquals(bob.getUserid(), chat.getStringExtra("userId"));
        assertEquals(card, chat.getStringExtra("cardid"));
        assertEquals("1", text(row(rv, 0), R.id.btn_response));
        assertEquals(1, callJson("/card/detail", "cardid", card).getIntValue("takenCounts"));

        chooseOverflow(row(rv, 0).findViewById(R.id.ib_overflow), 0);
        assertEquals(card, started(main, TranslationActivity.class).getStringExtra("cardid"));

        chooseOverflow(row(rv, 0).findViewById(R.id.ib_overflow), 1);
        waitForToast(R.string.always_translate_done);
        assertTrue(callJson("/user/detail", "userid", ann.getUserid()).getBooleanValue("AlwaysTranslate"));
        assertTrue(User.FindOneByUserid(ann.getUserid()).isAlwaysTranslate());
        chooseOverflow(row(rv, 0).findViewById(R.id.ib_overflow), 1);
        waitForToast(R.string.cancel_always_translate_done);
        assertFalse(callJson("/user/detail", "userid", ann.getUserid()).getBooleanValue("AlwaysTranslate"));
        assertFalse(User.FindOneByUserid(ann.getUserid()).isAlwaysTranslate());

        chooseOverflow(row(rv, 0).findViewById(R.id.ib_overflow), 2);
        waitForToast(R.string.report_done);
    }

    @Test
    public void ownCardOpensTakersMyProfileAndCoverWithoutLocation() {
        User ann = signIn("own_ann", "pw");
        String card = callJson("/card/add", "userid", ann.getUserid(), "content", "Mine", "location", "31.2 121.5", "picture", "pics/a.png")
                .getJSONObject("card").getString("cardid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> row(rv, 0) != null);
        assertEquals(main.getString(R.string.unknow_area), text(row(rv, 0), R.id.tv_position));

        row(rv, 0).findViewById(R.id.btn_response).performClick();
        Intent takers = started(main, TakersActivity.class);
        assertEquals(card, takers.getStringExtra("cardid"));
        assertEquals("g" + card, takers.getStringExtra("groupid"));
        row(rv, 0).findViewById(R.id.iv_avatar).performClick();
        started(main, MyProfileActivity.class);
        row(rv, 0).findViewById(R.id.iv_pic).performClick();
        assertEquals("pics/a.png", started(main, CoverActivity.class).getStringExtra("url"));
    }
}
