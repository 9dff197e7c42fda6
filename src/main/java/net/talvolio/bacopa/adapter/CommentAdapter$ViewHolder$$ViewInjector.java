/*
 * Binds the four views of a comment row to CommentAdapter.ViewHolder's fields, and nulls them in
 * reset(). Each id must exist in the row layout and match the field's widget type; otherwise
 * findRequiredView or castView fails, naming the quoted field.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class CommentAdapter$ViewHolder$$ViewInjector<T extends CommentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = (View) finder.findRequiredView(source, R.id.tv_nickname, "field 'tvNickname'");
    target.tvNickname = (TextView) finder.castView(view, R.id.tv_nickname, "field 'tvNickname'");
    view = (View) finder.findRequiredView(source, R.id.tv_pubtime, "field 'tvPubtime'");
    target.tvPubtime = (TextView) finder.castView(view, R.id.tv_pubtime, "field 'tvPubtime'");
    view = (View) finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (TextView) finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  /**
   * Clears the same four fields that inject() sets.
   */
  @Override public void reset(T target) {
    target.ivAvatar = null;
    target.tvNickname = null;
    target.tvPubtime = null;
    target.tvContent = null;
  }
}
