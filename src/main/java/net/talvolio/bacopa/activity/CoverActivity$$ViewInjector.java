/*
 * Binds the cover screen. inject finds the image view and progress bar by id, stores them in the
 * target's fields, and makes the save button call target.save() through a debouncing listener.
 * reset nulls the two fields but leaves the click listener in place.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class CoverActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.CoverActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'mIvCover'");
    target.mIvCover = finder.castView(view, R.id.iv_cover, "field 'mIvCover'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    // castView checks the found view against the field's declared type before assigning it.
    target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.btn_save_image, "method 'save'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.save();
        }
      });
  }

  @Override public void reset(T target) {
    target.mIvCover = null;
    target.mProgress = null;
  }
}
