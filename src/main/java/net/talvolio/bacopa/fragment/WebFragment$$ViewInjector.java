/*
 * Binds WebFragment's WebView and attaches click listeners to four toolbar buttons: back, forward,
 * reload and stop. Only the WebView is stored on the target; the buttons are looked up just to get
 * their listeners. reset therefore nulls only that one field.
 */
package net.talvolio.bacopa.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class WebFragment$$ViewInjector<T extends WebFragment>
  implements ButterKnife.Injector<T>
{
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    View view = (View)finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = ((WebView)finder.castView(view, R.id.webview, "field 'webview'"));
    // The quoted text names only the method because this id has no field; the same holds for the
    // other three buttons.
    view = (View)finder.findRequiredView(source, R.id.iv_back, "method 'webviewBack'");
    // ButterKnife's debouncing listener ignores clicks that repeat in quick succession before
    // calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clicked)
      {
        target.webviewBack();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_forward, "method 'webviewAdvance'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clicked)
      {
        target.webviewAdvance();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_refresh, "method 'webviewRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clicked)
      {
        target.webviewRefresh();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_stop, "method 'stop'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clicked)
      {
        target.stop();
      }
    });
  }

  /**
   * The button listeners stay attached and keep a reference to the target after its webview field
   * is nulled.
   */
  public void reset(T target)
  {
    target.webview = null;
  }
}
