/*
 * Binds FollowsActivity's views once its layout is set: inject finds the follows list and stores
 * it in mListView, and wires the back button to call back(). reset clears the list reference
 * again.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class FollowsActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.FollowsActivity>
    implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.lv_follows, "field 'mListView'");
    target.mListView = finder.<ListView>castView(view, R.id.lv_follows, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    // The debouncing listener drops rapid repeat taps, so back() does not run twice in quick
    // succession.
    view.setOnClickListener(
      new DebouncingOnClickListener()
      {
        @Override public void doClick(View p0)
        {
          target.back();
        }
      });
  }

  @Override public void reset(T target)
  {
    target.mListView = null;
  }
}
