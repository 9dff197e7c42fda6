/*
 * Binds FollowNationalityActivity's list and search bar by id and sends list item clicks to
 * itemClick with the clicked position. It also wires debounced back and publish buttons. A single
 * lookup serves both the list field and its item listener, so the description names both. reset
 * nulls only the two fields.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class FollowNationalityActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.FollowNationalityActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string ends up in the error ButterKnife raises when the id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.listview, "field \'listview\' and method \'itemClick\'");
    target.listview = finder.castView(view, R.id.listview, "field \'listview\'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the position p2 is passed on; the clicked view and row id are dropped.
          target.itemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.search_bar, "field \'search_bar\'");
    target.search_bar = finder.castView(view, R.id.search_bar, "field \'search_bar\'");
    view = finder.findRequiredView(source, R.id.ib_back, "method \'back\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_publish, "method \'publish\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.publish();
      }
    });
  }

  @Override public void reset(T target) {
    target.listview = null;
    target.search_bar = null;
  }
}
