package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.widget.photoview.PhotoViewAttacher;

import net.talvolio.bacopa.activity.SubwayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class SubwayTest extends AppTestCase {
    @Test
    @Config(qualifiers = "w400dp")
    public void showsTheCityMapFromAssetsAndZoomsToFiveTimes() {
        SubwayActivity a = Robolectric.buildActivity(SubwayActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        assertEquals("Guangzhou", ((TextView) a.findViewById(R.id.tv_headertitle)).getText().toString());
        ImageView map = a.findViewById(R.id.iv_subway);
        waitFor(() -> map.getDrawable() != null);
        assertEquals(320, map.getDrawable().getIntrinsicWidth());

        PhotoViewAttacher zoom = (PhotoViewAttacher) shadowOf(map).getOnTouchListener();
        // on a screen wider than the map, the map is fitted to its width
        assertEquals(400, zoom.getDisplayRect().width(), 1);
        assertEquals(1.75f, doubleTap(map, zoom), 0.001f);
        // PhotoView's animation can end a float step short of 1.75, where a double tap goes to 1.75 again
        float scale = doubleTap(map, zoom);
        for (int i = 0; i < 3 && scale < 1.8f; i++) {
            scale = doubleTap(map, zoom);
        }
        assertEquals(5f, scale, 0.001f);
    }

    /**
     * Two taps 100 ms apart: PhotoView zooms 1x -> mid (1.75x) -> max. Its 200 ms animation runs on
     * the wall clock; the scale is read when it is over.
     */
    private static float doubleTap(ImageView v, PhotoViewAttacher zoom) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            long down = t + i / 2 * 100;
            MotionEvent e = MotionEvent.obtain(down, down + i % 2 * 10, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        return zoom.getScale();
    }
}
