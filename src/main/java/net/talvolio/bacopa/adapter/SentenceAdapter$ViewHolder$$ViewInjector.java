/*
 * Binds the three views of a sentence row onto a SentenceAdapter.ViewHolder. inject looks up each
 * id in the source with findRequiredView, which reports the quoted field name when the id is
 * missing, then casts the view to the field's type. reset sets the same three fields back to null.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class SentenceAdapter$ViewHolder$$ViewInjector<T extends SentenceAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_enText, "field 'tvEnText'");
    target.tvEnText = (TextView) finder.castView(view, R.id.tv_enText, "field 'tvEnText'");
    view = (View) finder.findRequiredView(source, R.id.tv_cnText, "field 'tvCnText'");
    target.tvCnText = (TextView) finder.castView(view, R.id.tv_cnText, "field 'tvCnText'");
    view = (View) finder.findRequiredView(source, R.id.parent_layout, "field 'layout'");
    target.layout = (LinearLayout) finder.castView(view, R.id.parent_layout, "field 'layout'");
  }

  @Override public void reset(T target) {
    target.tvEnText = null;
    target.tvCnText = null;
    target.layout = null;
  }
}
