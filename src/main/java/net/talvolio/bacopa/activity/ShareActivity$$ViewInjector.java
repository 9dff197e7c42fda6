/*
 * Binds ShareActivity's two QR-code image fields and its back and share click handlers to views
 * found in the source, and clears the image fields again on reset. inject looks up each view by
 * numeric id, casts it into a field or attaches a listener that calls the matching activity
 * method.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShareActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.ShareActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted description, when the id is absent, so a layout
    // missing any of these seven views fails at injection rather than later with a null field.
    view = finder.findRequiredView(source, 2131362045, "field 'IvQrAndroid'");
    // castView converts the found view to the field's ImageView type, reporting the same
    // description if the cast fails.
    target.IvQrAndroid = finder.castView(view, 2131362045, "field 'IvQrAndroid'");
    view = finder.findRequiredView(source, 2131362044, "field 'IvQrIos'");
    target.IvQrIos = finder.castView(view, 2131362044, "field 'IvQrIos'");
    view = finder.findRequiredView(source, 2131362035, "method 'back'");
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // runs the handler once, not twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, 2131362036, "method 'shareToWeibo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shareToWeibo();
        }
      });
    view = finder.findRequiredView(source, 2131362038, "method 'shareToWechatMoments'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shareToWechatMoments();
        }
      });
    view = finder.findRequiredView(source, 2131362040, "method 'shareToWechat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shareToWechat();
        }
      });
    view = finder.findRequiredView(source, 2131362042, "method 'shareToQQ'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.shareToQQ();
        }
      });
  }
  /**
   * Only the two image fields are nulled; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    target.IvQrAndroid = null;
    target.IvQrIos = null;
  }
}
