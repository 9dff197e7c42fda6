/*
 * Binds the comment screen's views and click handlers. inject looks up each view by id in the
 * source, casts it into the matching field of the target activity, and wires the back and confirm
 * buttons to target.back() and target.confirm(). reset nulls the four view fields but leaves the
 * click listeners on the views. inject has to run before the activity touches any of these fields,
 * since they stay null until then.
 */
package net.talvolio.bacopa.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class CommentActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.CommentActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when no view has this id.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rv_comment, "field 'mRvComment'");
    target.mRvComment = finder.castView(view, R.id.rv_comment, "field 'mRvComment'");
    view = finder.findRequiredView(source, R.id.swipe_comment_layout, "field 'mSwipeCommentLayout'");
    target.mSwipeCommentLayout = finder.castView(view, R.id.swipe_comment_layout, "field 'mSwipeCommentLayout'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'mEtContent'");
    target.mEtContent = finder.castView(view, R.id.et_content, "field 'mEtContent'");
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    // DebouncingOnClickListener ignores further taps until the current click has been handled, so
    // a quick double tap calls back() once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.ib_confirm, "method 'confirm'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.confirm();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTvTitle = null;
    target.mRvComment = null;
    target.mSwipeCommentLayout = null;
    target.mEtContent = null;
  }
}
