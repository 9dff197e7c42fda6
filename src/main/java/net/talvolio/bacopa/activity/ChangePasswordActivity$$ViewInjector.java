/*
 * Binds ChangePasswordActivity's three password EditTexts by id into their fields and hooks up two
 * buttons: back to back() and save to savePwd(), each through a debouncing click listener. reset
 * nulls only the three EditText fields. Each findRequiredView throws if its id is missing, and
 * castView fails if the found view is not an EditText.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class ChangePasswordActivity$$ViewInjector<T extends ChangePasswordActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.et_pwd, "field 'mEditTextPassword'");
    target.mEditTextPassword = (EditText) finder.castView(view, R.id.et_pwd, "field 'mEditTextPassword'");
    view = (View) finder.findRequiredView(source, R.id.et_new_pwd, "field 'mEditTextNewPassword'");
    target.mEditTextNewPassword = (EditText) finder.castView(view, R.id.et_new_pwd, "field 'mEditTextNewPassword'");
    view = (View) finder.findRequiredView(source, R.id.et_repwd, "field 'mEditTextRePassword'");
    target.mEditTextRePassword = (EditText) finder.castView(view, R.id.et_repwd, "field 'mEditTextRePassword'");
    view = (View) finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    // The save button is wired only here, so savePwd runs on a click of btn_save and reads the
    // fields bound above.
    view = (View) finder.findRequiredView(source, R.id.btn_save, "method 'savePwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.savePwd();
      }
    });
  }

  @Override public void reset(T target) {
    target.mEditTextPassword = null;
    target.mEditTextNewPassword = null;
    target.mEditTextRePassword = null;
  }
}
