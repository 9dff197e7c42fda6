/*
 * Binds the two views that MessageFragment reads as fields. inject looks up each id in the source
 * view, casts it, and stores it on the target. reset nulls both fields when the fragment's view is
 * torn down.
 */
package net.talvolio.bacopa.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class MessageFragment$$ViewInjector<T extends MessageFragment>
  implements ButterKnife.Injector<T>
{
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // The quoted text names the field for ButterKnife's error if the id is missing or has the
    // wrong type.
    View view = (View)finder.findRequiredView(source, R.id.swipe_response_layout, "field 'mSwipeResponseLayout'");
    target.mSwipeResponseLayout = ((SwipeRefreshLayout)finder.castView(view, R.id.swipe_response_layout, "field 'mSwipeResponseLayout'"));
    view = (View)finder.findRequiredView(source, R.id.rv_response, "field 'mRvResponse'");
    target.mRvResponse = ((RecyclerView)finder.castView(view, R.id.rv_response, "field 'mRvResponse'"));
  }

  public void reset(T target)
  {
    target.mSwipeResponseLayout = null;
    target.mRvResponse = null;
  }
}
