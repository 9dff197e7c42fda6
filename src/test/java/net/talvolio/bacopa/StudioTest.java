package net.talvolio.bacopa;

import static net.talvolio.bacopa.MeTabTest.text;
import static net.talvolio.bacopa.MyCardsTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.PublishActivity;
import net.talvolio.bacopa.activity.StudioActivity;
import net.talvolio.bacopa.activity.StudioDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StudioTest extends AppTestCase {
    @Test
    public void myStudioUploadLikeDeleteCommentAndDetail() {
        String me = signIn("studioOwner1", "secret1").getUserid();
        String old = callJson("/studio/add", "userid", me, "title", "Teapots", "content", "Blue and white teapots").getString("cardid");
        Activity a = Robolectric.buildActivity(StudioActivity.class, new Intent().putExtra("userid", me)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_studio);
        waitFor(() -> row(rv, 0) != null);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ib_delete).getVisibility());

        // upload: PublishActivity in studio mode, then the list is refreshed
        a.findViewById(R.id.ib_upload).performClick();
        Intent publish = shadowOf(a).getNextStartedActivity();
        Activity p = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        ((TextView) p.findViewById(R.id.et_title)).setText("Kites");
        ((TextView) p.findViewById(R.id.et_content)).setText("Paper kites from Weifang");
        p.findViewById(R.id.ib_publish).performClick();
        waitFor(p::isFinishing);
        shadowOf(a).receiveResult(publish, shadowOf(p).getResultCode(), null);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        waitFor(() -> "Kites".equals(text(row(rv, 0), R.id.tv_title)));

        row(rv, 1).findViewById(R.id.item_studio_btn_heart).performClick();
        assertEquals("1", text(row(rv, 1), R.id.item_studio_btn_heart));
        waitFor(() -> "1".equals(callJson("/card/detail", "cardid", old).getString("supportCount")));
        row(rv, 1).findViewById(R.id.item_studio_btn_comment).performClick();
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName() + " " + old, comment.getComponent().getClassName() + " " + comment.getStringExtra("cardid"));

        // tapping an item opens the detail of its card
        row(rv, 1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(StudioDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(StudioDetailActivity.class, open).setup().get();
        View detail = d.getWindow().getDecorView();
        waitFor(() -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("studioOwner1: Blue and white teapots, 1", text(detail, R.id.tv_nickname) + ": "
                + text(detail, R.id.tv_content) + ", " + text(detail, R.id.detail_studio_btn_heart));
        d.findViewById(R.id.detail_studio_btn_heart).performClick();
        assertEquals("0", text(detail, R.id.detail_studio_btn_heart));
        waitFor(() -> "0".equals(callJson("/card/detail", "cardid", old).getString("supportCount")));
        d.findViewById(R.id.detail_studio_btn_comment).performClick();
        assertEquals(old, shadowOf(d).getNextStartedActivity().getStringExtra("cardid"));

        // delete the new file
        row(rv, 0).findViewById(R.id.ib_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, JSON.parseArray(call("/studio/files", "userid", me)).size());
    }
}
