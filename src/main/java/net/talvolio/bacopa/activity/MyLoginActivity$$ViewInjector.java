/*
 * Binds the login screen's views for ButterKnife. inject looks up the account and password fields
 * and the two buttons in source, stores the fields on the activity and attaches click listeners;
 * reset clears only the stored field references.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class MyLoginActivity$$ViewInjector<T extends MyLoginActivity>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted description when the id is absent, so the layout
		// must contain each of these ids.
		view = (View) finder.findRequiredView(source,
				R.id.et_account, "field 'mEditTextAccount'");
		target.mEditTextAccount = finder.castView(view,
				R.id.et_account, "field 'mEditTextAccount'");
		view = (View) finder
				.findRequiredView(source, R.id.et_password,
						"field 'mEditTextPassword'");
		target.mEditTextPassword = finder.castView(view,
				R.id.et_password, "field 'mEditTextPassword'");
		view = (View) finder
				.findRequiredView(source, R.id.btn_login, "method 'loginBtn'");

		// The debounced listener forwards a tap to loginBtn and drops rapid repeat taps.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loginBtn();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.btn_register,
				"method 'register'");

		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.register();
			}
		});

	}

	@Override
	public void reset(T target) {
		target.mEditTextAccount = null;
		target.mEditTextPassword = null;
	}

}
