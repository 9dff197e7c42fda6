/*
 * Binds StudioActivity's views. inject looks up each required view by ID in source, casts it and
 * stores it on the target, and wires the upload and back buttons to target.upload() and
 * target.back() through debouncing click listeners. reset nulls the four injected fields.
 */
package net.talvolio.bacopa.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class StudioActivity$$ViewInjector<T extends StudioActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The upload button is both a field and a click target, so one lookup serves both purposes,
    // and the description names both for the missing-view error.
    view = finder.findRequiredView(source, R.id.ib_upload, "field 'mIbUpload' and method 'upload'");
    target.mIbUpload = finder.castView(view, R.id.ib_upload, "field 'mIbUpload'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.upload();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rv_studio, "field 'rvStudio'");
    target.rvStudio = finder.castView(view, R.id.rv_studio, "field 'rvStudio'");
    view = finder.findRequiredView(source, R.id.swipe_studio_layout, "field 'swipeStudioLayout'");
    target.swipeStudioLayout = finder.castView(view, R.id.swipe_studio_layout, "field 'swipeStudioLayout'");
    // The back button has a listener but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  @Override public void reset(T target) {
    target.mIbUpload = null;
    target.mTvTitle = null;
    target.rvStudio = null;
    target.swipeStudioLayout = null;
  }
}
