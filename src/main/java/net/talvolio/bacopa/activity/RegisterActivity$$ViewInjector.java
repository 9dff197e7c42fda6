/*
 * Binds the registration screen's views and click handlers. inject finds each required view by id
 * in source, casts it into the matching field of target, and attaches debounced click listeners
 * that call registerBtn and back. reset clears the five view fields so the activity stops holding
 * the views. inject must run after the layout is set, because findRequiredView needs every id to
 * be present in source.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.et_username, "field 'mEditTextUsername'");
      target.mEditTextUsername = finder.castView(view, R.id.et_username, "field 'mEditTextUsername'");
      view = finder.findRequiredView(source, R.id.et_password, "field 'mEditTextPassword'");
      target.mEditTextPassword = finder.castView(view, R.id.et_password, "field 'mEditTextPassword'");
      view = finder.findRequiredView(source, R.id.et_repeat_password, "field 'mEditTextRepeatPassword'");
      target.mEditTextRepeatPassword = finder.castView(view, R.id.et_repeat_password, "field 'mEditTextRepeatPassword'");
      view = finder.findRequiredView(source, R.id.cb_use_term, "field 'mCheckBoxUseTerm'");
      target.mCheckBoxUseTerm = finder.castView(view, R.id.cb_use_term, "field 'mCheckBoxUseTerm'");
      // One lookup serves two purposes: the button is stored in mBtnRegister and also given a
      // click listener. The description string names both uses so that a missing id produces a
      // clear error message.
      view = finder.findRequiredView(source, R.id.btn_register, "field 'mBtnRegister' and method 'registerBtn'");
      target.mBtnRegister = finder.castView(view, R.id.btn_register, "field 'mBtnRegister'");
      // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so rapid
      // taps do not start several registrations at once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(
           android.view.View p0
         ) {
           target.registerBtn();
         }
      });
      // The back button is wired only to a method and never stored in a field, so reset has
      // nothing to clear for it.
      view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override public void doClick(
           android.view.View p0
         ) {
           target.back();
         }
      });
     }

   @Override public void reset(T target) {
      target.mEditTextUsername = null;
      target.mEditTextPassword = null;
      target.mEditTextRepeatPassword = null;
      target.mCheckBoxUseTerm = null;
      target.mBtnRegister = null;
     }
  }
