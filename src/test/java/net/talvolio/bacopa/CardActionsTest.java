/*
 * Two scenarios on the first row of the home list, both run against the server through the base
 * class's helpers. Data is seeded with direct calls, as other phones would make them, and the
 * viewing user signs in last so that the app is running as that user. MainActivity is then built,
 * and each test waits for row 0 before tapping its buttons. The first test works with a card by
 * someone else: distance, liking, voice playback, taking it, and each overflow item. The second
 * works with the user's own card, whose buttons open other screens. After the taps, the server's
 * record and the local User record are checked.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.easemob.chatuidemo.activity.ChatActivity;

import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.activity.TranslationActivity;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CallFragment;

import de.greenrobot.event.EventBus;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class CardActionsTest extends AppTestCase {
    @Test
    public void likeTakeAndOverflowMenuOnAHomeCard() {
        // Bob signs in only to post the card as himself. Ann's later signIn makes her the current
        // user, so the card reaches the list as another user's.
        User bob = signIn("act_bob", "pw");
        String card = callJson("/card/add", "userid", bob.getUserid(), "content", "Near the Bund", "location", "31.2 121.5",
                "voice", "voice/bund.amr", "voicelen", "3").getJSONObject("card").getString("cardid");
        User ann = signIn("act_ann", "pw");
        // Set before MainActivity is built so the row can show a distance. The device at
        // 31.23,121.47 and the card at 31.2 121.5 are about 4.4 km apart, and the row reads "4km".
        setDeviceLocation(31.23, 121.47);
        // The card is liked before it is shown, as unlikeAndLike requires: the first tap takes the
        // count to 0 and the second takes it back to 1.
        call("/user/support", "userid", ann.getUserid(), "cardid", card);
        // Registered before the activity exists, so the first player the row creates fills
        // player[0]. The app is expected to ask for the card's voice key under this host.
        ShadowMediaPlayer[] player = clip("http://cdn.example/voice/bund.amr");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> row(rv, 0) != null);
        assertEquals("4km", text(row(rv, 0), R.id.tv_position));

        unlikeAndLike(rv, 0, R.id.btn_heart, card);
        play(row(rv, 0).findViewById(R.id.ib_player1), player[0]);

        // On another user's card, response opens a chat with the author for this card and raises
        // the taken count both in the row and on the server.
        row(rv, 0).findViewById(R.id.btn_response).performClick();
        Intent chat = started(main, ChatActivity.class);
        assertEquals(bob.getUserid(), chat.getStringExtra("userId"));
        assertEquals(card, chat.getStringExtra("cardid"));
        assertEquals("1", text(row(rv, 0), R.id.btn_response));
        assertEquals(1, callJson("/card/detail", "cardid", card).getIntValue("takenCounts"));

        // Overflow item 0 opens translation, item 1 toggles always-translate, and item 2 reports
        // the card.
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
        // Destroying the home screen must release the player, which leaves it in the END state.
        home.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void ownCardOpensTakersMyProfileAndCoverWithoutLocation() throws Exception {
        // No location is set in this test, so the row shows unknow_area even though the card has a
        // location.
        User ann = signIn("own_ann", "pw");
        upload(ann.getUserid(), "pics/a.png", Files.readAllBytes(image(4, 3).toPath()));
        String card = callJson("/card/add", "userid", ann.getUserid(), "content", "Mine", "location", "31.2 121.5", "picture", "pics/a.png")
                .getJSONObject("card").getString("cardid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rv_call);
        waitFor(() -> row(rv, 0) != null);
        assertEquals(main.getString(R.string.unknow_area), text(row(rv, 0), R.id.tv_position));

        row(rv, 0).findViewById(R.id.btn_response).performClick();
        Intent takers = started(main, TakersActivity.class);
        assertEquals(card, takers.getStringExtra("cardid"));
        // The takers screen gets a group id made by prefixing the card id with "g".
        assertEquals("g" + card, takers.getStringExtra("groupid"));
        row(rv, 0).findViewById(R.id.iv_avatar).performClick();
        started(main, MyProfileActivity.class);
        row(rv, 0).findViewById(R.id.iv_pic).performClick();
        // The cover screen receives the picture's key as it was stored, not a full URL.
        assertEquals("pics/a.png", started(main, CoverActivity.class).getStringExtra("url"));

        // a newer card, bound to that row: a location with no space, a picture of unknown size
        call("/card/add", "userid", ann.getUserid(), "content", "Here", "location", "31.2", "picture", "pics/b.png");
        // REFRESH makes the list reload, and the newest card takes row 0.
        EventBus.getDefault().post(CallFragment.REFRESH);
        waitFor(() -> "Here".equals(text(row(rv, 0), R.id.tv_content)));
        assertEquals(main.getString(R.string.unknow_area), text(row(rv, 0), R.id.tv_position));
        // pics/b.png was never uploaded, so the row hides its picture view.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_pic).getVisibility());
    }
}
