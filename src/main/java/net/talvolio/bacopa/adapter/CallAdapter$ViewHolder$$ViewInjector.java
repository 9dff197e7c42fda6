/*
 * Binds the fifteen views of a CallAdapter row to the holder's fields, and clears those fields
 * again. inject looks up each view by id in the source through the ButterKnife Finder and casts it
 * to the field's declared type. reset sets every one of those fields back to null.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class CallAdapter$ViewHolder$$ViewInjector<T extends net.talvolio.bacopa.adapter.CallAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * ButterKnife.inject in the ViewHolder constructor reaches this method with the row view
   * inflated from item_call as the source. Every view is required: findRequiredView raises an
   * error naming the field when its id is absent, so the layout must hold all fifteen ids.
   * castView then converts each view to its field's type, for example rl_call_header to
   * RelativeLayout and layout_player1 to LinearLayout. The field names in the messages follow the
   * holder, not the ids, as with rl_call_header for headerLayout.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = finder.castView(view, R.id.iv_avatar, "field 'iv_avatar'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = finder.castView(view, R.id.tv_nickname, "field 'tv_nickname'");
    view = finder.findRequiredView(source, R.id.tv_position, "field 'tv_position'");
    target.tv_position = finder.castView(view, R.id.tv_position, "field 'tv_position'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.btn_heart, "field 'btn_heart'");
    target.btn_heart = finder.castView(view, R.id.btn_heart, "field 'btn_heart'");
    view = finder.findRequiredView(source, R.id.btn_response, "field 'btn_response'");
    target.btn_response = finder.castView(view, R.id.btn_response, "field 'btn_response'");
    view = finder.findRequiredView(source, R.id.ib_overflow, "field 'ib_overflow'");
    target.ib_overflow = finder.castView(view, R.id.ib_overflow, "field 'ib_overflow'");
    view = finder.findRequiredView(source, R.id.btn_comment, "field 'btn_comment'");
    target.btn_comment = finder.castView(view, R.id.btn_comment, "field 'btn_comment'");
    view = finder.findRequiredView(source, R.id.tv_country, "field 'tv_country'");
    target.tv_country = finder.castView(view, R.id.tv_country, "field 'tv_country'");
    view = finder.findRequiredView(source, R.id.iv_flag, "field 'iv_flag'");
    target.iv_flag = finder.castView(view, R.id.iv_flag, "field 'iv_flag'");
    view = finder.findRequiredView(source, R.id.layout_player1, "field 'layoutPlayer1'");
    target.layoutPlayer1 = finder.castView(view, R.id.layout_player1, "field 'layoutPlayer1'");
    view = finder.findRequiredView(source, R.id.layout_player2, "field 'layoutPlayer2'");
    target.layoutPlayer2 = finder.castView(view, R.id.layout_player2, "field 'layoutPlayer2'");
    view = finder.findRequiredView(source, R.id.rl_call_header, "field 'headerLayout'");
    target.headerLayout = finder.castView(view, R.id.rl_call_header, "field 'headerLayout'");
  }

  /**
   * Drops the holder's references to the fifteen injected views. The holder's card field is not
   * set by inject, so it is left untouched here.
   */
  @Override public void reset(T target) {
    target.iv_avatar = null;
    target.tv_nickname = null;
    target.tv_position = null;
    target.tv_time = null;
    target.tv_content = null;
    target.iv_pic = null;
    target.btn_heart = null;
    target.btn_response = null;
    target.ib_overflow = null;
    target.btn_comment = null;
    target.tv_country = null;
    target.iv_flag = null;
    target.layoutPlayer1 = null;
    target.layoutPlayer2 = null;
    target.headerLayout = null;
  }
}
