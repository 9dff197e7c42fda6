/*
 * Binds the profile screen for ButterKnife. inject looks up the avatar, nickname, introduction and
 * flag views in source and stores them on the activity. It also wires the back and modify-profile
 * controls to back and modifyProfile through debounced listeners. reset nulls the four view fields
 * but leaves the listeners in place.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class MyProfileActivity$$ViewInjector<T extends MyProfileActivity>
		implements ButterKnife.Injector<T> {

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each lookup is required: a missing id fails with the quoted field or method name in the
		// message. castView then checks the found view against the field's type.
		view = (View) finder.findRequiredView(source,
				R.id.iv_avatar, "field 'mImageViewAvatar'");
		target.mImageViewAvatar = finder.castView(view,
				R.id.iv_avatar, "field 'mImageViewAvatar'");
		view = (View) finder
				.findRequiredView(source, R.id.tv_nickname,
						"field 'mTextViewNickName'");
		target.mTextViewNickName = finder.castView(view,
				R.id.tv_nickname, "field 'mTextViewNickName'");
		view = (View) finder
				.findRequiredView(source, R.id.tv_introduction,
						"field 'mTextViewIntroduction'");
		target.mTextViewIntroduction = finder.castView(view,
				R.id.tv_introduction, "field 'mTextViewIntroduction'");
		view = (View) finder
				.findRequiredView(source, R.id.iv_flag, "field 'mIvFlag'");
		target.mIvFlag = finder.castView(view, R.id.iv_flag,
				"field 'mIvFlag'");
		view = (View) finder
				.findRequiredView(source, R.id.ib_back, "method 'back'");

		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.back();
			}
		});
		view = (View) finder
				.findRequiredView(source, R.id.tv_modify_profile, "method 'modifyProfile'");

		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.modifyProfile();
			}
		});
	}

	@Override
	public void reset(T target) {
		target.mImageViewAvatar = null;
		target.mTextViewNickName = null;
		target.mTextViewIntroduction = null;
		target.mIvFlag = null;
	}

}
