/*
 * Binds ChooseNationalityActivity's views and routes their events. List item clicks go to
 * itemClick with the row position, text changes in the search box go to textChange, and the clear
 * and back buttons go to clear() and back() through debouncing click listeners. ibPublish is bound
 * as a field only, with no listener. reset nulls the four view fields but leaves the listeners on
 * the views.
 */
package net.talvolio.bacopa.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class ChooseNationalityActivity$$ViewInjector<T extends ChooseNationalityActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ib_publish, "field 'ibPublish'");
    target.ibPublish = (ImageButton) finder.castView(view, R.id.ib_publish, "field 'ibPublish'");
    // The list view is both stored and given an item listener; only the position is passed on, and
    // the row view and row id are dropped.
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview' and method 'itemClick'");
    target.listview = (ListView) finder.castView(view, R.id.listview, "field 'listview'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.itemClick(p2);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.query, "field 'EtQuery' and method 'textChange'");
    target.EtQuery = (EditText) finder.castView(view, R.id.query, "field 'EtQuery'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.textChange(p0);
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = (View) finder.findRequiredView(source, R.id.search_clear, "field 'IbSearchClear' and method 'clear'");
    target.IbSearchClear = (ImageButton) finder.castView(view, R.id.search_clear, "field 'IbSearchClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clear();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void reset(T target) {
    target.ibPublish = null;
    target.listview = null;
    target.EtQuery = null;
    target.IbSearchClear = null;
  }
}
