/*
 * Feeds a list of Explore entries into a list view, one item_discover row per entry. getView
 * reuses a recycled row's ViewHolder from its tag and shows or hides two separator views by fixed
 * position. It then loads the entry's picture from a CDN path with Picasso and picks the Chinese
 * or other text by the app-wide language setting.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.easemob.chatuidemo.BacopaApplication;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Explore;

public class DiscoverAdapter extends BaseAdapter {
    private Context mCtx;
    private List<Explore> mData;

    public static class ViewHolder {
        @InjectView(R.id.iv_icon) ImageView iv_icon;
        @InjectView(R.id.tv_content) TextView tv_content;
        @InjectView(R.id.v_divider) View v_divider;
        @InjectView(R.id.px_line) View v_px_line;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    public DiscoverAdapter(Context ctx, List<Explore> data) {
        mCtx = ctx;
        mData = data;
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
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        final Explore e = mData.get(i);
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(mCtx).inflate(R.layout.item_discover, null);
            holder = new ViewHolder(v);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Separators depend only on the position. i = 3 hides the divider and shows px_line, i = 1
        // does the reverse, and any position from 8 on gets neither.
        if ((i == 1) || (i == 2) || (i == 4) || (i == 6)) {
            holder.v_divider.setVisibility(View.VISIBLE);
        } else {
            holder.v_divider.setVisibility(View.GONE);
        }

        if ((i == 0) || (i == 3) || (i == 5) || (i == 7)) {
            holder.v_px_line.setVisibility(View.VISIBLE);
        } else {
            holder.v_px_line.setVisibility(View.GONE);
        }

        Picasso.with(mCtx)
                .load("http://cdn.example/" + e.getPicture())
                .into(holder.iv_icon);

        // Any language value other than "zh", null included, falls through to getEntext.
        if ("zh".equals(BacopaApplication.language)) {
            holder.tv_content.setText(e.getText());
        } else {
            holder.tv_content.setText(e.getEntext());
        }

        return v;
    }
}
