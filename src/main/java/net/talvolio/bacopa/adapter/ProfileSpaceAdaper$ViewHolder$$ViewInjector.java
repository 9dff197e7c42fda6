/*
 * Binds the row views of the profile adapter's ViewHolder by resource id and clears them again.
 * inject looks up each required view in the given source and casts it to the holder field's type;
 * reset sets every one of those fields back to null. The holder's constructor calls
 * ButterKnife.inject, which is what makes these lookups run.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

/**
 * Generic over ViewHolder subclasses, so one injector serves the holder type and anything that
 * extends it.
 */
public class ProfileSpaceAdaper$ViewHolder$$ViewInjector<T extends ProfileSpaceAdaper.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two calls: findRequiredView fetches the view, and castView converts it to
     * the field's declared type. The quoted text names the field in the error raised when a view
     * is missing.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // block is declared as a plain View, so it is assigned without a castView step.
        view = finder.findRequiredView(source, R.id.block, "field 'block'");
        target.block = view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
        target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
        view = finder.findRequiredView(source, R.id.iv_pic, "field 'ivPicture'");
        target.ivPicture = finder.castView(view, R.id.iv_pic, "field 'ivPicture'");
        view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
        target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
        view = finder.findRequiredView(source, R.id.ib_delete, "field 'ibDelete'");
        target.ibDelete = finder.castView(view, R.id.ib_delete, "field 'ibDelete'");
        view = finder.findRequiredView(source, R.id.layout_player1, "field 'layoutPlayer1'");
        target.layoutPlayer1 = finder.castView(view, R.id.layout_player1, "field 'layoutPlayer1'");
        view = finder.findRequiredView(source, R.id.layout_player2, "field 'layoutPlayer2'");
        target.layoutPlayer2 = finder.castView(view, R.id.layout_player2, "field 'layoutPlayer2'");
        view = finder.findRequiredView(source, R.id.item_studio_btn_heart, "field 'btn_heart'");
        target.btn_heart = finder.castView(view, R.id.item_studio_btn_heart, "field 'btn_heart'");
        view = finder.findRequiredView(source, R.id.item_studio_btn_comment, "field 'btn_comment'");
        target.btn_comment = finder.castView(view, R.id.item_studio_btn_comment, "field 'btn_comment'");
        view = finder.findRequiredView(source, R.id.item_studio_btn_cart_remove, "field 'btn_cart_remove'");
        target.btn_cart_remove = finder.castView(view, R.id.item_studio_btn_cart_remove, "field 'btn_cart_remove'");
        view = finder.findRequiredView(source, R.id.item_studio_btn_cart_add, "field 'btn_cart_add'");
        target.btn_cart_add = finder.castView(view, R.id.item_studio_btn_cart_add, "field 'btn_cart_add'");
        view = finder.findRequiredView(source, R.id.item_studio_iv_cart, "field 'iv_cart'");
        target.iv_cart = finder.castView(view, R.id.item_studio_iv_cart, "field 'iv_cart'");
        view = finder.findRequiredView(source, R.id.item_studio_tv_cart_count, "field 'tv_cart_count'");
        target.tv_cart_count = finder.castView(view, R.id.item_studio_tv_cart_count, "field 'tv_cart_count'");
    }

    /**
     * Sets each of the fourteen fields that inject fills back to null, so the holder no longer
     * refers to the row's views.
     */
    @Override public void reset(T target) {
        target.block = null;
        target.tvTitle = null;
        target.tvTime = null;
        target.ivPicture = null;
        target.tvContent = null;
        target.ibDelete = null;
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
