/*
 * Binds the search screen's views into a SearchActivity. inject looks up each required view by ID
 * in source, casts it to its field's type, stores it on the target and then wires the confirm
 * button's clicks to target.search(). reset nulls the same five fields, and SearchActivity's
 * network callbacks test those fields to see whether the screen is gone. inject must run after the
 * layout is set, because every lookup is required.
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

public class SearchActivity$$ViewInjector<T extends SearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.sw_refresh, "field 'mSwipeCallLayout'");
    target.mSwipeCallLayout = finder.castView(view, R.id.sw_refresh, "field 'mSwipeCallLayout'");
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRvCall'");
    target.mRvCall = finder.castView(view, R.id.rv_list, "field 'mRvCall'");
    view = finder.findRequiredView(source, R.id.tv_search_no_results, "field 'mTvNoResults'");
    target.mTvNoResults = finder.castView(view, R.id.tv_search_no_results, "field 'mTvNoResults'");
    view = finder.findRequiredView(source, R.id.tv_search_loading, "field 'mTvLoading'");
    target.mTvLoading = finder.castView(view, R.id.tv_search_loading, "field 'mTvLoading'");
    // The confirm view is looked up only to attach its click listener. No field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_confirm, "method 'search'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.search();
        }
      });
  }

  @Override public void reset(T target) {
    target.etSearch = null;
    target.mSwipeCallLayout = null;
    target.mRvCall = null;
    target.mTvNoResults = null;
    target.mTvLoading = null;
  }
}
