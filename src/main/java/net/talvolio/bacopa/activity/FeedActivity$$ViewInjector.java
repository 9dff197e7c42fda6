/*
 * Binds FeedActivity's comment RecyclerView, swipe-refresh layout and input field by id, and wires
 * two debounced buttons: back to back() and confirm to confirm(). inject has to run after the
 * layout is set, because findRequiredView looks each id up in the source. reset nulls the three
 * view fields but leaves the button listeners in place.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class FeedActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.FeedActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_comment, "field \'mRvComment\'");
    target.mRvComment = finder.castView(view, R.id.rv_comment, "field \'mRvComment\'");
    view = finder.findRequiredView(source, R.id.swipe_comment_layout, "field \'mSwipeCommentLayout\'");
    target.mSwipeCommentLayout = finder.castView(view, R.id.swipe_comment_layout, "field \'mSwipeCommentLayout\'");
    view = finder.findRequiredView(source, R.id.et_content, "field \'mEtContent\'");
    target.mEtContent = finder.castView(view, R.id.et_content, "field \'mEtContent\'");
    view = finder.findRequiredView(source, R.id.ib_back, "method \'back\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.back();
      }
    });
    // The view local is reused, and each lookup overwrites it before the next listener is
    // attached.
    view = finder.findRequiredView(source, R.id.ib_confirm, "method \'confirm\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.confirm();
      }
    });
  }

  @Override public void reset(T target) {
    target.mRvComment = null;
    target.mSwipeCommentLayout = null;
    target.mEtContent = null;
  }
}
