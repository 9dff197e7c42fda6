package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.nio.file.Files;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.OtherProfileActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OtherProfileTest extends AppTestCase {
    private String owner, viewer, card;

    private OtherProfileActivity open() throws Exception {
        viewer = signIn("otherViewer1", "secret1").getUserid();
        owner = callJson("/user/register", "username", "otherOwner1", "password", "x").getJSONObject("user").getString("userid");
        call("/user/update", "userid", owner, "intro", "I sell postcards");
        call("/studio/open", "userid", owner);
        upload(owner, "img/narrow.png", Files.readAllBytes(MyProfileTest.image(10, 100).toPath()));
        card = callJson("/studio/add", "userid", owner, "title", "Postcards", "content", "Old Beijing postcards", "picture", "img/narrow.png").getString("cardid");
        User user = JSON.parseObject(call("/user/detail", "userid", owner), User.class);
        Intent intent = new Intent().putExtra("userid", owner).putExtra("user", user);
        OtherProfileActivity a = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.lv_space)).getChildCount() == 2);
        return a;
    }

    @Test
    public void profileFollowAndStudioFilesWithCartAndOrder() throws Exception {
        OtherProfileActivity a = open();
        Button follow = a.findViewById(R.id.ib_follow);
        waitFor(() -> "Follow".equals(follow.getText().toString()));
        assertEquals("otherOwner1", text(a, R.id.tv_nickname));
        assertEquals("I sell postcards", text(a, R.id.tv_introduction));
        follow.performClick();
        waitFor(() -> "Following".equals(follow.getText().toString()));
        assertEquals("True", callJson("/user/checkFollows", "sub", viewer, "obj", owner).getString("follow"));
        follow.performClick();
        waitFor(() -> "Follow".equals(follow.getText().toString()));
        assertEquals("False", callJson("/user/checkFollows", "sub", viewer, "obj", owner).getString("follow"));

        View row = ((ListView) a.findViewById(R.id.lv_space)).getChildAt(1);
        assertEquals("Postcards", text(row, R.id.tv_title));
        // 10x100: fitted to the screen width it is too tall, shrunk to the screen height it is too narrow,
        // so it is widened to 200 with its height scaled alike: the ratio stays 1:10
        View pic = row.findViewById(R.id.iv_pic);
        assertEquals(200, pic.getLayoutParams().width);
        assertEquals(2000, pic.getLayoutParams().height);

        row.findViewById(R.id.item_studio_btn_heart).performClick();
        assertEquals("1", text(row, R.id.item_studio_btn_heart));
        waitFor(() -> "1".equals(callJson("/card/detail", "cardid", card).getString("supportCount")));

        a.findViewById(R.id.tv_order_text).performClick();
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.item_studio_btn_cart_add).performClick();
        waitFor(() -> "1".equals(text(row, R.id.item_studio_tv_cart_count)));
        row.findViewById(R.id.item_studio_btn_cart_add).performClick();
        waitFor(() -> "2".equals(text(row, R.id.item_studio_tv_cart_count)));
        row.findViewById(R.id.item_studio_btn_cart_remove).performClick();
        waitFor(() -> "1".equals(text(row, R.id.item_studio_tv_cart_count)));
        assertEquals("1", cartCount());

        a.findViewById(R.id.tv_order_text).performClick();
        Intent chat = MyProfileTest.waitForStarted(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(owner, chat.getStringExtra("userId"));
        assertEquals(card, chat.getStringExtra("cardid"));
        assertTrue(chat.getBooleanExtra("toorder", false));

        row.findViewById(R.id.item_studio_btn_comment).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(card, comment.getStringExtra("cardid"));
        pic.performClick();
        Intent cover = shadowOf(a).getNextStartedActivity();
        assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("img/narrow.png", cover.getStringExtra("url"));
    }

    @Test
    public void aRemoveOnAnEmptyCartLeavesTheCountAtZero() throws Exception {
        OtherProfileActivity a = open();
        View row = ((ListView) a.findViewById(R.id.lv_space)).getChildAt(1);
        int[] shown = {0};
        ((TextView) row.findViewById(R.id.item_studio_tv_cart_count)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { shown[0]++; }
        });
        row.findViewById(R.id.item_studio_btn_cart_remove).performClick();
        waitFor(() -> shown[0] == 1);
        assertEquals("0", text(row, R.id.item_studio_tv_cart_count));
        row.findViewById(R.id.item_studio_btn_cart_add).performClick();
        waitFor(() -> "1".equals(text(row, R.id.item_studio_tv_cart_count)));
        assertEquals("1", cartCount());
        a.findViewById(R.id.tv_order_text).performClick();
        assertEquals(ChatActivity.class.getName(), MyProfileTest.waitForStarted(a).getComponent().getClassName());
    }

    private String cartCount() {
        return JSON.parseArray(call("/studio/files", "userid", owner, "cuid", viewer)).getJSONObject(0).getString("shoppingCount");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
