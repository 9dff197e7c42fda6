/*
 * Binds SubwayActivity's subway image and header title into its fields and attaches a debouncing
 * click listener on ib_back that calls back(); reset clears the two fields but leaves that
 * listener on the view.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class SubwayActivity$$ViewInjector<T extends SubwayActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_subway, "field 'ivSubway'");
    target.ivSubway = finder.castView(view, R.id.iv_subway, "field 'ivSubway'");
    view = finder.findRequiredView(source, R.id.tv_headertitle, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_headertitle, "field 'mTvTitle'");
    // ib_back has no field, so it is looked up only to attach the handler; a missing id throws
    // with "method 'back'" in the message.
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
  }

  @Override public void reset(T target) {
    target.ivSubway = null;
    target.mTvTitle = null;
  }
}
