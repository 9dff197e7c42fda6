/*
 * Robolectric tests of the Discover tab, whose list has six entries. Entry 0 opens a paged list of
 * cards, entry 5 a web page with back, forward and refresh, and entry 4 a phrasebook with a search
 * filter. Opening an entry hides the list and shows a fragment tagged "discover", and going back
 * brings the list back. Some steps point the `bacopa.server` property at a path that does not
 * exist, so requests fail, then wait for `answered()` to pass its earlier value before restoring
 * the property.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.CardFragment;
import net.talvolio.bacopa.fragment.SentenceFragment;
import net.talvolio.bacopa.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiscoverTest extends AppTestCase {
    static MainActivity openDiscover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discover).performClick();
        ListView lv = main.findViewById(R.id.lv_discover);
        // The tab is ready once all six entries are laid out.
        waitFor(() -> lv.getChildCount() == 6);
        return main;
    }

    static Fragment open(MainActivity main, int entry) {
        ListView lv = main.findViewById(R.id.lv_discover);
        // Clicks the entry's own row view, at the same position and id.
        lv.performItemClick(lv.getChildAt(entry), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry list must be hidden while an entry's fragment is shown.
        assertEquals(View.GONE, main.findViewById(R.id.lv_discover).getVisibility());
        return main.getSupportFragmentManager().findFragmentByTag("discover");
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes the next click after a post
    }

    @Test
    public void discoverListsEntriesAndShowsCardsOfAType() {
        User ann = signIn("dis_ann", "pw");
        for (int i = 1; i <= 22; i++) {
            addCard(ann.getUserid(), "d " + i);
        }
        MainActivity main = openDiscover();
        String screen = screenText(main);
        assertTrue(screen, screen.contains("tv_content: Latest") && screen.contains("tv_content: Phrasebook"));

        Fragment cards = open(main, 0);
        assertTrue(cards instanceof CardFragment);
        RecyclerView rv = cards.getView().findViewById(R.id.rv_call);
        // The first page holds 20 cards, newest first, so "d 22" heads it.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "d 22".equals(text(row(rv, 0), R.id.tv_content)));
        rv.scrollBy(0, 100000);
        // Scrolling to the end loads the last 2 cards.
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollBy(0, 100000);
        waitFor(() -> "d 1".equals(text(row(rv, 21), R.id.tv_content)));

        addCard(ann.getUserid(), "d 23");
        ((CardFragment) cards).onRefresh();
        // A refresh goes back to a first page of 20, now headed by the new card.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollToPosition(0);
        waitFor(() -> "d 23".equals(text(row(rv, 0), R.id.tv_content)));

        // left while a refresh is failing
        String server = System.getProperty("bacopa.server");
        // Requests now go to a path that does not exist, so the refresh below fails.
        System.setProperty("bacopa.server", server + "/gone");
        long done = answered();
        ((CardFragment) cards).onRefresh();
        // Leaves the cards while the failing refresh is still running.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        // The test only goes on once that failing request has been answered, so its late failure
        // lands after the fragment is gone.
        waitFor(() -> answered() > done);
        shadowOf(Looper.getMainLooper()).idle();
        // Restored so that later requests reach the server again.
        System.setProperty("bacopa.server", server);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_discover).getVisibility());
    }

    @Test
    public void discoverWebPageAndPhrasebook() {
        signIn("dis_bob", "pw");
        MainActivity main = openDiscover();
        Fragment web = open(main, 5);
        assertTrue(web instanceof WebFragment);
        WebView webview = web.getView().findViewById(R.id.webview);
        String tips = System.getProperty("bacopa.server") + "/static/tips.html", link = System.getProperty("bacopa.server") + "/static/agreement.html";
        // The page loaded first is the tips page.
        assertEquals(tips, shadowOf(webview).getLastLoadedUrl());
        shadowOf(webview).pushEntryToHistory(tips); // the history a WebView keeps: the page, then a link followed on it
        shadowOf(webview).pushEntryToHistory(link);
        // With the two history entries, back goes to the tips page and forward returns to the
        // link.
        click(web, R.id.iv_back);
        assertEquals(tips, webview.getOriginalUrl());
        click(web, R.id.iv_forward);
        assertEquals(link, webview.getOriginalUrl());
        click(web, R.id.iv_refresh);
        // The refresh button reloads the page exactly once.
        assertEquals(1, shadowOf(webview).getReloadInvocations());
        main.onBackPressed();

        // the phrasebook left before its sentences come, or before the request fails
        String server = System.getProperty("bacopa.server");
        // Two rounds: in the first the sentences arrive after the phrasebook is left, in the
        // second the request fails after it is left.
        for (String s : new String[]{server, server + "/gone"}) {
            System.setProperty("bacopa.server", s);
            long done = answered();
            ListView entries = main.findViewById(R.id.lv_discover);
            entries.performItemClick(entries.getChildAt(4), 4, 4);
            main.getSupportFragmentManager().executePendingTransactions();
            main.onBackPressed();
            main.getSupportFragmentManager().executePendingTransactions();
            waitFor(() -> answered() > done);
        }
        System.setProperty("bacopa.server", server);
        Fragment phrases = open(main, 4);
        assertTrue(phrases instanceof SentenceFragment);
        ListView lv = phrases.getView().findViewById(R.id.lv_sentence);
        // The phrasebook holds 13 sentences.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 13);
        EditText query = phrases.getView().findViewById(R.id.query);
        query.setText("where");
        // Typing "where" narrows the list to 2 sentences.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View clear = phrases.getView().findViewById(R.id.search_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing the query shows all 13 again and hides the clear button.
        waitFor(() -> lv.getAdapter().getCount() == 13);
        assertEquals("", query.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // scrolled on, rows take other sentences: only the odd ones have the alternate colour
        for (int i = 0; i < 30; i++) {
            // Scrolls far enough that the row views are reused for other sentences.
            lv.scrollListBy(10);
        }
        for (int i = 0; i < lv.getChildCount(); i++) {
            // The background follows the adapter position, not the child index, so a reused row
            // gets the colour of its new sentence.
            assertEquals((lv.getFirstVisiblePosition() + i) % 2 == 1, lv.getChildAt(i).getBackground() != null);
        }
    }
}
