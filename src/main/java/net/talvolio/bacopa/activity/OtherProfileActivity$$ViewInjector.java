/*
 * Connects the profile activity to its layout. inject finds each required view by id in source,
 * casts three of them into the target's fields, and wires two of them to the target's order and
 * back methods through debouncing click listeners. reset clears only those three fields and leaves
 * the listeners on their views.
 */
package net.talvolio.bacopa.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class OtherProfileActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.OtherProfileActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view found for tv_order_text is both stored in tvOrder and given the order listener, so
    // its description names both uses in the error ButterKnife raises when the view is missing.
    view = finder.findRequiredView(source, R.id.tv_order_text, "field 'tvOrder' and method 'order'");
    target.tvOrder = finder.castView(view, R.id.tv_order_text, "field 'tvOrder'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.order();
        }
      });
    view = finder.findRequiredView(source, R.id.lv_space, "field 'mLvSpace'");
    target.mLvSpace = finder.castView(view, R.id.lv_space, "field 'mLvSpace'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'swipeStudioLayout'");
    target.swipeStudioLayout = finder.castView(view, R.id.swipe_layout, "field 'swipeStudioLayout'");
    // ib_back is looked up only to attach its click listener; no field keeps it, so reset has
    // nothing to clear for it.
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
    target.tvOrder = null;
    target.mLvSpace = null;
    target.swipeStudioLayout = null;
  }
}
