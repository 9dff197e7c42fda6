/*
 * Binds CallActivity's views. inject finds the swipe-refresh container and the RecyclerView by id
 * and casts them into mCallLayout and mRvCall, then wires the back button to back() with a
 * debouncing listener. reset nulls both fields so the activity keeps no view references after
 * unbinding, but it leaves the click listener on the back button.
 */
package net.talvolio.bacopa.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class CallActivity$$ViewInjector<T extends CallActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout and names the field in its
    // message, so the layout must provide every id used here.
    view = (View) finder.findRequiredView(source, R.id.swipe_call_layout, "field 'mCallLayout'");
    target.mCallLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_call_layout, "field 'mCallLayout'");
    view = (View) finder.findRequiredView(source, R.id.rv_call, "field 'mRvCall'");
    target.mRvCall = (RecyclerView) finder.castView(view, R.id.rv_call, "field 'mRvCall'");
    view = (View) finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void reset(T target) {
    target.mCallLayout = null;
    target.mRvCall = null;
  }
}
