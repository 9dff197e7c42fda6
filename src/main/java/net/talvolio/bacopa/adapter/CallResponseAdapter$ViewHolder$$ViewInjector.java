/*
 * Binds the ten views of a call-response list row to the fields of CallResponseAdapter.ViewHolder,
 * and clears those fields again. inject() finds each view by resource id under the given source
 * through the finder, then casts it to the field's widget type. reset() sets the same ten fields
 * back to null. The ViewHolder constructor reaches this class through ButterKnife.inject, so every
 * field is filled before the adapter binds any data to the row.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class CallResponseAdapter$ViewHolder$$ViewInjector<T extends CallResponseAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every view here is required. findRequiredView fails, naming the quoted field, when the id is
   * missing from the row layout, and castView fails the same way when the view found is not of the
   * field's type. A layout change must therefore keep every id and widget class.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'mImageViewAvatar'");
    target.mImageViewAvatar = (ImageView) finder.castView(view, R.id.iv_avatar, "field 'mImageViewAvatar'");
    view = (View) finder.findRequiredView(source, R.id.tv_nickname, "field 'mTextViewNickname'");
    target.mTextViewNickname = (TextView) finder.castView(view, R.id.tv_nickname, "field 'mTextViewNickname'");
    view = (View) finder.findRequiredView(source, R.id.tv_time, "field 'mTextViewTime'");
    target.mTextViewTime = (TextView) finder.castView(view, R.id.tv_time, "field 'mTextViewTime'");
    view = (View) finder.findRequiredView(source, R.id.tv_content, "field 'mTextViewContent'");
    target.mTextViewContent = (TextView) finder.castView(view, R.id.tv_content, "field 'mTextViewContent'");
    view = (View) finder.findRequiredView(source, R.id.iv_pic, "field 'mImageViewPicture'");
    target.mImageViewPicture = (ImageView) finder.castView(view, R.id.iv_pic, "field 'mImageViewPicture'");
    view = (View) finder.findRequiredView(source, R.id.btn_heart, "field 'mBtnHeart'");
    target.mBtnHeart = (Button) finder.castView(view, R.id.btn_heart, "field 'mBtnHeart'");
    view = (View) finder.findRequiredView(source, R.id.btn_response, "field 'mBtnResponse'");
    target.mBtnResponse = (Button) finder.castView(view, R.id.btn_response, "field 'mBtnResponse'");
    view = (View) finder.findRequiredView(source, R.id.btn_comment, "field 'mBtnComment'");
    target.mBtnComment = (Button) finder.castView(view, R.id.btn_comment, "field 'mBtnComment'");
    view = (View) finder.findRequiredView(source, R.id.layout_player1, "field 'layoutPlayer1'");
    target.layoutPlayer1 = (LinearLayout) finder.castView(view, R.id.layout_player1, "field 'layoutPlayer1'");
    view = (View) finder.findRequiredView(source, R.id.layout_player2, "field 'layoutPlayer2'");
    target.layoutPlayer2 = (LinearLayout) finder.castView(view, R.id.layout_player2, "field 'layoutPlayer2'");
  }

  /**
   * Must list the same fields that inject() sets; after reset the holder's view fields are null
   * and must not be used.
   */
  @Override public void reset(T target) {
    target.mImageViewAvatar = null;
    target.mTextViewNickname = null;
    target.mTextViewTime = null;
    target.mTextViewContent = null;
    target.mImageViewPicture = null;
    target.mBtnHeart = null;
    target.mBtnResponse = null;
    target.mBtnComment = null;
    target.layoutPlayer1 = null;
    target.layoutPlayer2 = null;
  }
}
