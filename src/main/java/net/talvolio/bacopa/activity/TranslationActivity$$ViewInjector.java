/*
 * Binds the ten views of the card detail screen onto a TranslationActivity and makes the back
 * image button call back through a debouncing listener, which lets through only one of several
 * clicks posted at nearly the same time. Every findRequiredView call fails when its id is missing
 * from the layout, so activity_translation must contain all eleven ids used here. reset nulls the
 * ten view fields and leaves the listeners attached to their views.
 */
package net.talvolio.bacopa.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class TranslationActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.TranslationActivity> implements ButterKnife.Injector<T> {

	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
		target.mIvAvatar = finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
		view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
		target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
		view = finder.findRequiredView(source, R.id.tv_position, "field 'mTvPosition'");
		target.mTvPosition = finder.castView(view, R.id.tv_position, "field 'mTvPosition'");
		view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
		target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
		view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
		target.mTvContent = finder.castView(view, R.id.tv_content, "field 'mTvContent'");
		view = finder.findRequiredView(source, R.id.iv_pic, "field 'mIvPicture'");
		target.mIvPicture = finder.castView(view, R.id.iv_pic, "field 'mIvPicture'");
		view = finder.findRequiredView(source, R.id.progress, "field 'mFlProgress'");
		target.mFlProgress = finder.castView(view, R.id.progress, "field 'mFlProgress'");
		view = finder.findRequiredView(source, R.id.btn_heart, "field 'mBtnHeart'");
		target.mBtnHeart = finder.castView(view, R.id.btn_heart, "field 'mBtnHeart'");
		view = finder.findRequiredView(source, R.id.btn_response, "field 'mBtnResponse'");
		target.mBtnResponse = finder.castView(view, R.id.btn_response, "field 'mBtnResponse'");
		view = finder.findRequiredView(source, R.id.btn_comment, "field 'mBtnComment'");
		target.mBtnComment = finder.castView(view, R.id.btn_comment, "field 'mBtnComment'");
		// The back button is looked up only to attach its listener and is stored in no field, so
		// reset has nothing to clear for it.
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
		target.mIvAvatar = null;
		target.mTvNickname = null;
		target.mTvPosition = null;
		target.mTvTime = null;
		target.mTvContent = null;
		target.mIvPicture = null;
		target.mFlProgress = null;
		target.mBtnHeart = null;
		target.mBtnResponse = null;
		target.mBtnComment = null;
	}
}
