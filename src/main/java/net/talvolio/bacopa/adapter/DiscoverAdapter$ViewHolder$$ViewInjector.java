/*
 * Binds the four views of a discover row to the fields of DiscoverAdapter.ViewHolder, and clears
 * them again. inject looks up each id in the source, and reset nulls the same four fields.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class DiscoverAdapter$ViewHolder$$ViewInjector<T extends DiscoverAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field in its message, when the id is absent, so a layout
    // missing any of the four ids cannot leave a field silently unset.
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.v_divider, "field 'v_divider'");
    // The divider and px_line views are stored as plain View, so they need no cast.
    target.v_divider = view;
    view = finder.findRequiredView(source, R.id.px_line, "field 'v_px_line'");
    target.v_px_line = view;
  }

  @Override public void reset(T target) {
    target.iv_icon = null;
    target.tv_content = null;
    target.v_divider = null;
    target.v_px_line = null;
  }
}
