/*
 * Binds the views of StudioDetailActivity's layout into its fields and wires three click handlers,
 * after the activity has set its content view. inject looks up each id in source through the
 * finder, casts the view to the field's type and stores it. For the two cart buttons and the back
 * button it also attaches a debouncing listener that calls the activity's method. reset clears the
 * fifteen view fields so the activity no longer holds them, but the listeners set on the views
 * stay in place.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class StudioDetailActivity$$ViewInjector<T extends StudioDetailActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView throws an exception naming the quoted field or method if an id is missing
   * from the source, so every id here must exist in the inflated layout; the quoted string is used
   * only for that message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
    // castView converts the view to the field's declared type, so a layout view of another class
    // fails here rather than at first use.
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
    view = finder.findRequiredView(source, R.id.detail_studio_btn_heart, "field 'btn_heart'");
    target.btn_heart = finder.castView(view, R.id.detail_studio_btn_heart, "field 'btn_heart'");
    view = finder.findRequiredView(source, R.id.detail_studio_btn_comment, "field 'btn_comment'");
    target.btn_comment = finder.castView(view, R.id.detail_studio_btn_comment, "field 'btn_comment'");
    // One lookup serves both the field and the click handler, so the description names both uses
    // for the error message.
    view = finder.findRequiredView(source, R.id.detail_studio_btn_cart_remove, "field 'btn_cart_remove' and method 'removeCart'");
    target.btn_cart_remove = finder.castView(view, R.id.detail_studio_btn_cart_remove, "field 'btn_cart_remove'");
    // DebouncingOnClickListener ignores further clicks until the main looper's next pass, so a
    // rapid double tap calls removeCart once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.removeCart();
      }
    });
    view = finder.findRequiredView(source, R.id.detail_studio_btn_cart_add, "field 'btn_cart_add' and method 'addcart'");
    target.btn_cart_add = finder.castView(view, R.id.detail_studio_btn_cart_add, "field 'btn_cart_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addcart();
      }
    });
    view = finder.findRequiredView(source, R.id.detail_studio_iv_cart, "field 'iv_cart'");
    target.iv_cart = finder.castView(view, R.id.detail_studio_iv_cart, "field 'iv_cart'");
    view = finder.findRequiredView(source, R.id.detail_studio_tv_cart_count, "field 'tv_cart_count'");
    target.tv_cart_count = finder.castView(view, R.id.detail_studio_tv_cart_count, "field 'tv_cart_count'");
    // ib_back has no field in the activity, so this view is looked up only to attach the back
    // handler.
    view = finder.findRequiredView(source, R.id.ib_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
  }

  /**
   * Only the fields are nulled; ib_back had no field, and the click listeners attached in inject
   * are not removed from their views.
   */
  @Override public void reset(T target) {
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
    target.btn_cart_remove = null;
    target.btn_cart_add = null;
    target.iv_cart = null;
    target.tv_cart_count = null;
  }
}
