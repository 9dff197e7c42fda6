/*
 * Feeds an AdapterView with sentence rows, each showing an English and a Chinese text, and filters
 * them by prefix. getView reuses row views through a ViewHolder kept in the view's tag, stripes
 * odd rows, and opens a dialog with whichever text is tapped. The filter always searches mCopy,
 * the full list taken at construction. publishResults then swaps mData, so getCount, getItem and
 * getView show only the matches.
 */
package net.talvolio.bacopa.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.Sentence;

public class SentenceAdapter extends BaseAdapter implements Filterable {
    private Context mCtx;
    /**
     * Rows shown now; each filter result replaces it, so positions always index this list and not
     * the constructor's list.
     */
    private List<Sentence> mData;
    /**
     * Shallow snapshot of the constructor's list, and the only list the filter searches, so later
     * changes to the caller's list are not searched.
     */
    private final List<Sentence> mCopy;

    public SentenceAdapter(Context ctx, List<Sentence> data) {
        mCtx = ctx;
        mData = data;
        mCopy = new ArrayList<>();
        for (Sentence s : data
                ) {
            mCopy.add(s);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift once a filter changes mData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Sentence sentence = mData.get(position);
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; the holder stored in the tag
        // saves the id lookups when a view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_sentence, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Odd rows (1, 3, 5…) get the alternate background colour, even rows none.
        if ((position % 2) == 1) {
            viewHolder.layout.setBackgroundColor(mCtx.getResources().getColor(R.color.sentense_item));
        } else {
            // Clearing the background is needed because a recycled view may still carry an odd
            // row's colour.
            viewHolder.layout.setBackgroundResource(0);
        }
        viewHolder.tvEnText.setText(sentence.getEnText());
        viewHolder.tvCnText.setText(sentence.getCnText());
        viewHolder.tvEnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // A tap on either text opens a dialog holding that text.
        viewHolder.tvCnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(sentence.getCnText());
            }
        });
        viewHolder.tvEnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(sentence.getEnText());
            }
        });
        return convertView;
    }

    /**
     * Inflates a fresh layout_sentence view on each call, puts the text into its R.id.text view
     * and shows it as the body of an AlertDialog built on mCtx.
     */
    private void showDialog(String text) {
        View singleContent = LayoutInflater.from(mCtx).inflate(R.layout.layout_sentence, null);
        TextView textContent = (TextView) singleContent.findViewById(R.id.text);
        textContent.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx)
                .setView(singleContent);
        builder.create().show();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mData = (List<Sentence>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Sentence> filteredList = new ArrayList<>();
                String filterString = constraint.toString().toLowerCase();
                if (filterString.length() > 0) {
                    for (Sentence ss : mCopy
                            ) {
                        if (ss.getCnText().toLowerCase().startsWith(filterString)
                                || ss.getEnText().toLowerCase().startsWith(filterString))
                            filteredList.add(ss);
                    }
                    results.count = filteredList.size();
                    results.values = filteredList;
                } else {
                    results.count = mCopy.size();
                    results.values = mCopy;
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * ButterKnife.inject fills the three fields from the ids in their annotations, and a missing
     * id fails when the holder is built.
     */
    static class ViewHolder {
        @InjectView(R.id.tv_enText)
        TextView tvEnText;
        @InjectView(R.id.tv_cnText)
        TextView tvCnText;
        @InjectView(R.id.parent_layout)
        LinearLayout layout;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
