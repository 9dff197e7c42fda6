/*
 * Binds the detail screen's views to the activity's fields and wires its back button. inject looks
 * up each view by id in the given source, casts it to the field's type and stores it on the
 * target, and reset clears those same fields afterwards. Each description string is what the
 * finder reports if that view is missing or has the wrong type.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

/**
 * T is bounded to DetailActivity so the injector can write that activity's package-visible fields
 * directly.
 */
public class DetailActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.DetailActivity> implements butterknife.ButterKnife.Injector<T> {
    @Override
    public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, because each view is needed only until it is cast
        // and stored.
        View view;
        // findRequiredView fails with the description rather than returning null, so a layout
        // lacking any of these ids stops injection at that field.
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
        view = finder.findRequiredView(source, R.id.layout_player1, "field 'layoutPlayer1'");
        target.layoutPlayer1 = finder.castView(view, R.id.layout_player1, "field 'layoutPlayer1'");
        view = finder.findRequiredView(source, R.id.layout_player2, "field 'layoutPlayer2'");
        target.layoutPlayer2 = finder.castView(view, R.id.layout_player2, "field 'layoutPlayer2'");
        view = finder.findRequiredView(source, R.id.detail_activity_btn_heart, "field 'btn_heart'");
        target.btn_heart = finder.castView(view, R.id.detail_activity_btn_heart, "field 'btn_heart'");
        view = finder.findRequiredView(source, R.id.detail_activity_btn_comment, "field 'btn_comment'");
        target.btn_comment = finder.castView(view, R.id.detail_activity_btn_comment, "field 'btn_comment'");
        view = finder.findRequiredView(source, R.id.detail_activity_btn_response, "field 'btn_response'");
        target.btn_response = finder.castView(view, R.id.detail_activity_btn_response, "field 'btn_response'");
        view = finder.findRequiredView(source, R.id.detail_activity_ib_overflow, "field 'ib_overflow'");
        target.ib_overflow = finder.castView(view, R.id.detail_activity_ib_overflow, "field 'ib_overflow'");
        // The back button has no field; it is looked up only so the click handler that calls
        // target.back() can be attached.
        view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.back();
                    }
                }
        );
    }

    /**
     * Nulls the 13 fields set in inject so the activity stops holding those views. The back
     * button's listener stays on its view because that view has no field.
     */
    @Override
    public void reset(T target) {
        target.mIvAvatar = null;
        target.mTvNickname = null;
        target.mTvPosition = null;
        target.mTvTime = null;
        target.mTvContent = null;
        target.mIvPicture = null;
        target.mFlProgress = null;
        target.layoutPlayer1 = null;
        target.layoutPlayer2 = null;
        target.btn_heart = null;
        target.btn_comment = null;
        target.btn_response = null;
        target.ib_overflow = null;
    }
}
