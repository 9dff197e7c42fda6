/*
 * Binds FansActivity's fans list and back button by id once its layout is set: inject casts the
 * list view into the target's field and sends debounced back-button clicks to back(), while reset
 * nulls the list field again.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class FansActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.FansActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_fans, "field \'mListView\'");
    target.mListView = finder.castView(view, R.id.lv_fans, "field \'mListView\'");
    view = finder.findRequiredView(source, R.id.ib_back, "method \'back\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.back();
      }
    });
  }

  @Override public void reset(T target) {
    // Only the field is cleared; the click listener stays attached to the button view.
    target.mListView = null;
  }
}
