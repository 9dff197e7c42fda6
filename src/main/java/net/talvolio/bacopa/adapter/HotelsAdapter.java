/*
 * Binds SceneItem entries into item_scene_item rows showing a rounded picture, a name and an
 * address. Followed items are marked with a full red heart, a checked box, a greyed name and a
 * visible bottom strip. View lookups happen once per inflated row and are kept in a ViewHolder
 * stored as the view's tag. The layout's original name colours are captured at inflation so that
 * unfollowed rows can restore them after a recycled row was greyed.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.SceneItem;
import net.talvolio.bacopa.views.RoundedTransformation;

public class HotelsAdapter extends BaseAdapter {
    private Context mCtx;
    private List<SceneItem> mData;
    private Transformation mTransformation;

    public static class ViewHolder {
        ImageView scene_picture;
        TextView scene_name;
        TextView scene_address;
        ImageView img_redheart;
        ImageView img_checkbox;
        ImageView bottem_image;
        /**
         * Holds the name's colour state list as the layout defined it, before any bind changes it.
         * It is the only record of the default name colour.
         */
        ColorStateList name_color;
    }

    public HotelsAdapter(Context ctx, List<SceneItem> datas) {
        mCtx = ctx;
        mData = datas;
        mTransformation = new RoundedTransformation(8, 0);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        final SceneItem data = mData.get(i);
        ViewHolder holder;

        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mCtx).inflate(R.layout.item_scene_item, null);

            holder.scene_picture = (ImageView) v.findViewById(R.id.iv_scene_picture);
            holder.scene_name = (TextView) v.findViewById(R.id.tv_scene_name);
            holder.scene_address = (TextView) v.findViewById(R.id.tv_scene_address);
            holder.img_redheart = (ImageView) v.findViewById(R.id.iv_hotel_redheart);
            holder.img_checkbox = (ImageView) v.findViewById(R.id.iv_hotel_checkbox);
            holder.bottem_image = (ImageView) v.findViewById(R.id.iv_hotelitem_bottem_image);
            // Read here, right after inflation, because later binds overwrite the colour; reading
            // it on a recycled row could pick up the grey instead.
            holder.name_color = holder.scene_name.getTextColors();
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // picture
        String url = "http://cdn.example/" + data.getPicture();
        // fit() resizes the picture to the measured ImageView before the rounding transformation
        // is applied.
        Picasso.with(mCtx).load(url).transform(mTransformation).fit().into(holder.scene_picture);
        // name
        holder.scene_name.setText(data.getName());
        // address
        holder.scene_address.setText(data.getAddress());

        // Rows are recycled, so each attribute set here stays on the view until it is set again.
        // The other branch changes the heart, the name colour back to the layout's, the strip height
        // and the visibility only.
        if (data.isFollowed()) {
            // The checkbox image is set only in this branch; unfollowed rows hide the box rather
            // than swap its image.
            holder.img_checkbox.setImageResource(R.drawable.checkbox_red);
            holder.img_redheart.setImageResource(R.drawable.redheart_full);
            // Color.rgb(0x95, 0xa5, 0xa6) greys the name, and Color.rgb(200, 200, 200) below gives
            // the strip a light grey background.
            holder.scene_name.setTextColor(Color.rgb(0x95, 0xa5, 0xa6));
            holder.bottem_image.setBackgroundColor(Color.rgb(200, 200, 200));
            holder.bottem_image.setMaxHeight(10);
            holder.bottem_image.setVisibility(View.VISIBLE);
            holder.img_checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.img_redheart.setImageResource(R.drawable.redheart_empty);
            holder.scene_name.setTextColor(holder.name_color);
            holder.bottem_image.setMaxHeight(1);
            // INVISIBLE rather than GONE keeps the strip and the checkbox in the layout, so they
            // still take their space.
            holder.bottem_image.setVisibility(View.INVISIBLE);
            holder.img_checkbox.setVisibility(View.INVISIBLE);
        }

        return v;
    }
}
