/*
 * Feeds a list view from a list of strings: getCount sizes the list, and getView puts the string
 * at a position into the text view of the platform's one-line list row, reusing a recycled row
 * when the list passes one in.
 */
package net.talvolio.bacopa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The user's recent search words, one per row. A null list shows no rows.
 */
public class RecentWordsAdapter extends BaseAdapter {
    private Context mCtx;
    private List<String> mData;

    public RecentWordsAdapter(Context ctx, List<String> words) {
        mCtx = ctx;
        mData = words;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to a word only while the list is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        if (v == null) {
            v = LayoutInflater.from(mCtx).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(mData.get(i));
        return v;
    }
}
