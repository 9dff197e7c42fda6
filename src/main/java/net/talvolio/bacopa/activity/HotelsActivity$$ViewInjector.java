/*
 * Binds HotelsActivity's list view into mListView when the activity injects itself, failing if the
 * layout lacks that id, and clears the field again on reset.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class HotelsActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.HotelsActivity>
    implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.lv_hotels, "field 'mListView'");
    target.mListView = finder.<ListView>castView(view, R.id.lv_hotels, "field 'mListView'");
  }

  @Override public void reset(T target)
  {
    target.mListView = null;
  }
}
