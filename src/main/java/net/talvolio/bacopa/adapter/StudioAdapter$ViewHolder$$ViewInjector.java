/*
 * Binds the thirteen views of a studio item onto a StudioAdapter.ViewHolder. inject reuses one
 * local view variable for every lookup. findRequiredView finds each id in the source and reports
 * the quoted field name when the id is absent, then castView checks the view against the field's
 * type before it is assigned. reset sets the same thirteen fields back to null, so the holder
 * stops referring to those views. The holder's plain view field is left alone, because the
 * holder's constructor sets it.
 */
package net.talvolio.bacopa.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class StudioAdapter$ViewHolder$$ViewInjector<T extends StudioAdapter.ViewHolder> implements ButterKnife.Injector<T> {

    /**
     * Holds no fields, so all of the work happens in inject and reset.
     */
    public StudioAdapter$ViewHolder$$ViewInjector() {
    }

    /**
     * Every id is required, so the item_studio layout must contain all thirteen, including the
     * player and cart views that the adapter may hide.
     */
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.tv_title, "field \'tvTitle\'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field \'tvTitle\'");
        view = (View) finder.findRequiredView(source, R.id.ib_delete, "field \'ibDelete\'");
        target.ibDelete = (ImageButton) finder.castView(view, R.id.ib_delete, "field \'ibDelete\'");
        view = (View) finder.findRequiredView(source, R.id.tv_time, "field \'tvTime\'");
        target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field \'tvTime\'");
        // The quoted text names the field, not the id: iv_pic fills ivPicture.
        view = (View) finder.findRequiredView(source, R.id.iv_pic, "field \'ivPicture\'");
        target.ivPicture = (ImageView) finder.castView(view, R.id.iv_pic, "field \'ivPicture\'");
        view = (View) finder.findRequiredView(source, R.id.tv_content, "field \'tvContent\'");
        target.tvContent = (TextView) finder.castView(view, R.id.tv_content, "field \'tvContent\'");
        view = (View) finder.findRequiredView(source, R.id.layout_player1, "field \'layoutPlayer1\'");
        target.layoutPlayer1 = (LinearLayout) finder.castView(view, R.id.layout_player1, "field \'layoutPlayer1\'");
        view = (View) finder.findRequiredView(source, R.id.layout_player2, "field \'layoutPlayer2\'");
        target.layoutPlayer2 = (LinearLayout) finder.castView(view, R.id.layout_player2, "field \'layoutPlayer2\'");
        // The ids prefixed item_studio_ fill the snake_case fields, matched one by one by the
        // quoted names.
        view = (View) finder.findRequiredView(source, R.id.item_studio_btn_heart, "field \'btn_heart\'");
        target.btn_heart = (Button) finder.castView(view, R.id.item_studio_btn_heart, "field \'btn_heart\'");
        view = (View) finder.findRequiredView(source, R.id.item_studio_btn_comment, "field \'btn_comment\'");
        target.btn_comment = (Button) finder.castView(view, R.id.item_studio_btn_comment, "field \'btn_comment\'");
        view = (View) finder.findRequiredView(source, R.id.item_studio_btn_cart_remove, "field \'btn_cart_remove\'");
        target.btn_cart_remove = (Button) finder.castView(view, R.id.item_studio_btn_cart_remove, "field \'btn_cart_remove\'");
        view = (View) finder.findRequiredView(source, R.id.item_studio_btn_cart_add, "field \'btn_cart_add\'");
        target.btn_cart_add = (Button) finder.castView(view, R.id.item_studio_btn_cart_add, "field \'btn_cart_add\'");
        view = (View) finder.findRequiredView(source, R.id.item_studio_iv_cart, "field \'iv_cart\'");
        target.iv_cart = (ImageView) finder.castView(view, R.id.item_studio_iv_cart, "field \'iv_cart\'");
        view = (View) finder.findRequiredView(source, R.id.item_studio_tv_cart_count, "field \'tv_cart_count\'");
        target.tv_cart_count = (TextView) finder.castView(view, R.id.item_studio_tv_cart_count, "field \'tv_cart_count\'");
    }

    /**
     * After this the holder's injected fields stay null until inject runs again.
     */
    public void reset(T target) {
        target.tvTitle = null;
        target.ibDelete = null;
        target.tvTime = null;
        target.ivPicture = null;
        target.tvContent = null;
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
