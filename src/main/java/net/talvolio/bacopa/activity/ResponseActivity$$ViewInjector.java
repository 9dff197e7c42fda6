/*
 * Binds ResponseActivity's swipe-refresh layout and list into its fields, and wires the back
 * button to back through a debounced listener. reset clears both fields. Each id must exist in
 * source because findRequiredView requires it.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class ResponseActivity$$ViewInjector<T extends ResponseActivity> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.swipe_response_layout, "field 'mResponseLayout'");
      target.mResponseLayout = finder.castView(view, R.id.swipe_response_layout, "field 'mResponseLayout'");
      view = finder.findRequiredView(source, R.id.rv_response, "field 'mRvResponse'");
      target.mRvResponse = finder.castView(view, R.id.rv_response, "field 'mRvResponse'");
      // The back button is looked up only to attach the click listener, so reset does not touch
      // it.
      view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(
           android.view.View p0
         ) {
           target.back();
         }
      });
     }

   @Override public void reset(T target) {
      target.mResponseLayout = null;
      target.mRvResponse = null;
     }
  }
