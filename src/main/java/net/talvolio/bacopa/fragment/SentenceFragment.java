/*
 * Shows a list of sentences fetched once from the server, with a search box that filters the list
 * as the user types. The list and its adapter exist only after the request succeeds, so typing
 * earlier just toggles the clear button. Clearing the box goes back through the text-change
 * handler, which resets the filter and hides the button.
 */
package net.talvolio.bacopa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.SentenceAdapter;
import net.talvolio.bacopa.bean.Sentence;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class SentenceFragment extends Fragment {
    private List<Sentence> mData;
    private SentenceAdapter mAdapter;
    @InjectView(R.id.query)
    EditText query;
    @InjectView(R.id.lv_sentence)
    ListView listview;
    @InjectView(R.id.search_clear)
    ImageButton searchClear;

    @OnTextChanged(R.id.query)
    public void textChanted(CharSequence text) {
        // mAdapter is still null until the sentences arrive, so early input is not filtered. That
        // input is also not reapplied once the adapter is created.
        if (mAdapter != null) {
            mAdapter.getFilter().filter(text);
        }
        // Uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (text.length() > 0) {
            searchClear.setVisibility(View.VISIBLE);
        } else {
            searchClear.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.search_clear)
    public void clear() {
        // Does not touch the filter directly; setting empty text fires textChanted, which resets
        // the filter and hides this button.
        query.setText("");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chinese, null);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HttpUtils.get("https://server.app.example/explore/sentences", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The response can arrive after onDestroyView has nulled the bound views, so both
                // callbacks stop if the view is gone.
                if (getView() == null) { return; }
                Toast.makeText(getActivity(), getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (getView() == null) { return; }
                mData = JSONArray.parseArray(s, Sentence.class);
                // Each successful load builds a new adapter around the parsed list and replaces
                // any earlier one.
                mAdapter = new SentenceAdapter(getActivity(), mData);
                listview.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
