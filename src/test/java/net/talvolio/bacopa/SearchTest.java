/*
 * Checks the two search screens against the backend reached through call and callJson.
 * SearchWordsActivity shows everyone's searched words as buttons and the signed-in user's recent
 * words as a list. Each way of picking a word starts SearchActivity with that word as the "word"
 * extra. SearchActivity is checked for its first page of 20, the next page on scrolling, its
 * no-results view, and being destroyed while its search is still out.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import net.talvolio.bacopa.activity.SearchActivity;
import net.talvolio.bacopa.activity.SearchWordsActivity;
import net.talvolio.bacopa.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {
    /**
     * Reads the "word" extra of the SearchActivity intent the screen started; each pick below is
     * checked this way.
     */
    static String searched(SearchWordsActivity a) {
        return started(a, SearchActivity.class).getStringExtra("word");
    }

    @Test
    public void searchWordsShowHotAndRecentWordsAndOpenTheSearch() {
        // Bob searches tea twice and noodles once, then Ann, signed in last, searches dumplings.
        // That gives three distinct hot words with tea the most searched, while the recent list
        // holds only Ann's one word.
        User bob = signIn("sw_bob", "pw");
        call("/needs/search", "userid", bob.getUserid(), "content", "tea");
        call("/needs/search", "userid", bob.getUserid(), "content", "tea");
        call("/needs/search", "userid", bob.getUserid(), "content", "noodles");
        User ann = signIn("sw_ann", "pw");
        call("/needs/search", "userid", ann.getUserid(), "content", "dumplings");

        SearchWordsActivity a = Robolectric.buildActivity(SearchWordsActivity.class).setup().get();
        ViewGroup hot = a.findViewById(R.id.mvgp_search_words_button_group);
        ListView recent = a.findViewById(R.id.lv_recent_search_words);
        // Both views fill asynchronously, so the test polls for three buttons and one recent row
        // before reading them.
        waitFor(() -> hot.getChildCount() == 3 && recent.getAdapter().getCount() == 1);
        assertEquals("tea", ((Button) hot.getChildAt(0)).getText().toString());

        hot.getChildAt(0).performClick();
        assertEquals("tea", searched(a));
        recent.performItemClick(null, 0, 0);
        assertEquals("dumplings", searched(a));
        EditText box = a.findViewById(R.id.et_word_search);
        // A box holding only spaces starts no search; " rice " below shows that the word is
        // trimmed before it is sent.
        box.setText("  ");
        a.findViewById(R.id.btn_search_word).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        box.setText(" rice ");
        a.findViewById(R.id.btn_search_word).performClick();
        assertEquals("rice", searched(a));

        a.findViewById(R.id.btn_clear_recent).performClick();
        waitFor(() -> ShadowToast.showedToast("ok") && recent.getAdapter().getCount() == 0);
        assertEquals(0, callJson("/user/searchwords", "userid", ann.getUserid()).getJSONArray("recent").size());
    }

    @Test
    public void searchListsResultsPagesAndSaysWhenNothingIsFound() {
        User bob = signIn("se_bob", "pw");
        addCard(bob.getUserid(), "coffee");
        // One coffee card and 22 tea cards are added, so the search for tea matches 22. The first
        // page of 20 is newest first, with "green tea 22" on top.
        for (int i = 1; i <= 22; i++) {
            addCard(bob.getUserid(), "green tea " + i);
        }
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("word", "tea")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "green tea 22".equals(text(row(rv, 0), R.id.tv_content)));
        assertEquals(View.GONE, a.findViewById(R.id.tv_search_loading).getVisibility());
        // Scrolling far past the end loads the last 2 matches, making 22. A second scroll finds no
        // more, and row 21 holds the oldest, "green tea 1".
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollBy(0, 100000);
        waitFor(() -> "green tea 1".equals(text(row(rv, 21), R.id.tv_content)));

        ((EditText) a.findViewById(R.id.et_search)).setText("porridge");
        a.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> a.findViewById(R.id.tv_search_no_results).getVisibility() == View.VISIBLE);
        waitFor(() -> rv.getChildCount() == 0);

        // the answer to a search comes after its screen was closed
        Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("word", "tea")).create().destroy();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
