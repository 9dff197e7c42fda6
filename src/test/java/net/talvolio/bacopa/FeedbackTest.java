package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import net.talvolio.bacopa.activity.FeedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestCase {
    @Test
    public void suggestionsPageAndSendOneButNotAnEmptyOne() {
        String me = signIn("feedbackUser1", "secret1").getUserid();
        for (int i = 1; i <= 35; i++) call("/user/suggest", "userid", me, "content", "suggestion " + i);
        Activity a = Robolectric.buildActivity(FeedActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 35);

        TextView box = a.findViewById(R.id.et_content);
        box.setText("Please add a dark mode");
        a.findViewById(R.id.ib_confirm).performClick();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box.getText().toString());
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && rv.findViewHolderForAdapterPosition(0) != null
                && "Please add a dark mode".equals(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content)).getText().toString()));

        a.findViewById(R.id.ib_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(36, JSON.parseArray(call("/user/suggests", "psize", "100")).size());
    }
}
