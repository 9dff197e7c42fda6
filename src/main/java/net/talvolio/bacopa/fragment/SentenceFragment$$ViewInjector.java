/*
 * Binds SentenceFragment's search box, clear button and list view, and wires two of them to
 * fragment methods. Each text change in the box calls textChanted, and clicks on the clear button
 * call clear. reset nulls the three fields.
 */
package net.talvolio.bacopa.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class SentenceFragment$$ViewInjector<T extends SentenceFragment>
  implements ButterKnife.Injector<T>
{
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    View view = (View)finder.findRequiredView(source, R.id.query, "field 'query' and method 'textChanted'");
    target.query = ((EditText)finder.castView(view, R.id.query, "field 'query'"));
    // Only onTextChanged forwards to the fragment; the other two callbacks do nothing.
    TextWatcher watcher = new TextWatcher()
    {
      public void afterTextChanged(Editable editable)
      {
      }

      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Runs on every change, including the one made when clear() sets empty text.
        target.textChanted(text);
      }
    };
    ((TextView)view).addTextChangedListener(watcher);
    view = (View)finder.findRequiredView(source, R.id.search_clear, "field 'searchClear' and method 'clear'");
    target.searchClear = ((ImageButton)finder.castView(view, R.id.search_clear, "field 'searchClear'"));
    // ButterKnife's debouncing listener ignores clicks that repeat in quick succession before
    // calling clear.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View clicked)
      {
        target.clear();
      }
    });
    view = (View)finder.findRequiredView(source, R.id.lv_sentence, "field 'listview'");
    target.listview = ((ListView)finder.castView(view, R.id.lv_sentence, "field 'listview'"));
  }

  /**
   * Only the fields are nulled; the watcher and click listener stay attached to the views.
   */
  public void reset(T target)
  {
    target.query = null;
    target.searchClear = null;
    target.listview = null;
  }
}
