/*
 * Binds PublishActivity's layout views and handlers. inject looks up each required view by id,
 * casts it into the matching field of the target, and attaches click, long-click and touch
 * listeners that forward to the target's handler methods. It must run after the activity's content
 * view is set, because findRequiredView throws when an id is absent, using the description string
 * to name the field or method. reset nulls the nine view fields afterwards.
 */
package net.talvolio.bacopa.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class PublishActivity$$ViewInjector<T extends PublishActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_content, "field 'EtContent'");
    target.EtContent = finder.castView(view, R.id.et_content, "field 'EtContent'");
    view = finder.findRequiredView(source, R.id.et_title, "field 'EtTitle'");
    target.EtTitle = finder.castView(view, R.id.et_title, "field 'EtTitle'");
    view = finder.findRequiredView(source, R.id.tv_bar_title, "field 'TvBarTitle'");
    target.TvBarTitle = finder.castView(view, R.id.tv_bar_title, "field 'TvBarTitle'");
    view = finder.findRequiredView(source, R.id.iv_add_picture, "field 'IvAddPicture'");
    target.IvAddPicture = finder.castView(view, R.id.iv_add_picture, "field 'IvAddPicture'");
    view = finder.findRequiredView(source, R.id.cb_sync_studio, "field 'CbSyncStudio'");
    target.CbSyncStudio = finder.castView(view, R.id.cb_sync_studio, "field 'CbSyncStudio'");
    view = finder.findRequiredView(source, R.id.iv_add_audio, "field 'IvAddAudio'");
    target.IvAddAudio = finder.castView(view, R.id.iv_add_audio, "field 'IvAddAudio'");
    view = finder.findRequiredView(source, R.id.tv_audio, "field 'TvAudio'");
    target.TvAudio = finder.castView(view, R.id.tv_audio, "field 'TvAudio'");
    // The publish button fills a field and gets a click listener in one lookup.
    // DebouncingOnClickListener ignores further clicks until the main thread re-arms it, so a
    // double tap does not start two publish requests.
    view = finder.findRequiredView(source, R.id.ib_publish, "field 'IbPublish' and method 'publish'");
    target.IbPublish = finder.castView(view, R.id.ib_publish, "field 'IbPublish'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.publish();
        }
      });
    // One layout carries three listeners: click plays, long-click asks to delete, and touch drives
    // recording. The touch listener sees each event first. When target.onTouch returns true, the
    // view's own click and long-click detection never get that event, so play and delete_audio
    // fire only while onTouch is returning false.
    view = finder.findRequiredView(source, R.id.layout_add_audio, "field 'LayoutAddAudio', method 'play', method 'delete_audio', and method 'onTouch'");
    target.LayoutAddAudio = finder.castView(view, R.id.layout_add_audio, "field 'LayoutAddAudio'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.play();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.delete_audio();
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          MotionEvent p1
        ) {
          return target.onTouch(p0, p1);
        }
      });
    // The back button has no field, only a listener.
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
    // The add-picture area has no field. Click opens the source chooser and long-click offers
    // deletion; the boolean from delete tells Android whether the long press was consumed.
    view = finder.findRequiredView(source, R.id.layout_add_picture, "method 'add' and method 'delete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.add();
        }
      });
    // Returning the target's value lets it decide whether the long press also counts as a click.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.delete();
        }
      });
  }

  /**
   * Clears every injected field so the activity stops holding view references. Listeners stay
   * attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.EtContent = null;
    target.EtTitle = null;
    target.TvBarTitle = null;
    target.IvAddPicture = null;
    target.CbSyncStudio = null;
    target.IvAddAudio = null;
    target.TvAudio = null;
    target.IbPublish = null;
    target.LayoutAddAudio = null;
  }
}
