/*
 * Hosts four tabs. Home, Messages and Me are fragments in one container that showTab switches with
 * hide and show. Discover is a separate list loaded from the explore API, whose entries open a
 * fragment over the list. Fragments are found again by tag after re-creation. A receiver
 * registered for the activity's lifetime stores unread rows per card and sender unless that chat
 * is open, and onResume refreshes Messages and applies the card id ChatActivity left after a send.
 * Activity results from CommentActivity and the profile edit go to the matching fragment.
 */
package net.talvolio.bacopa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.DiscoverAdapter;
import net.talvolio.bacopa.bean.Explore;
import net.talvolio.bacopa.bean.UnReadMessage;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.fragment.CallFragment;
import net.talvolio.bacopa.fragment.CardFragment;
import net.talvolio.bacopa.fragment.MeFragment;
import net.talvolio.bacopa.fragment.MessageFragment;
import net.talvolio.bacopa.fragment.SentenceFragment;
import net.talvolio.bacopa.fragment.WebFragment;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

/**
 * The main screen: tabs Home, Discover, Messages and Me. Each tab's fragment is added the first
 * time the tab is shown and afterwards only shown and hidden, so it keeps its view.
 */
public class MainActivity extends FragmentActivity {
    /**
     * The tab constants double as positions in mTabs, so the button order in onCreate must match
     * them.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_DISCOVER = 1;
    private static final int TAB_MESSAGES = 2;
    private static final int TAB_ME = 3;

    private CallFragment callFragment;
    private MessageFragment messageFragment;
    private MeFragment meFragment;
    /**
     * The Discover entry opened over the Discover list, null while the list shows.
     */
    private Fragment discoverFragment;
    /**
     * Starts at 0 (Home) and changes only in showTab.
     */
    private int mCurrentTab;
    private Button[] mTabs;
    private ListView mLvDiscover;
    /**
     * Shared with mDiscoverAdapter. Whether it is empty decides if showTab loads Discover again.
     */
    private List<Explore> mExplores = new ArrayList<Explore>();
    private DiscoverAdapter mDiscoverAdapter;
    private NewMessageBroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a re-creation the fragment manager has put the fragments back already.
        FragmentManager fm = getSupportFragmentManager();
        // The tags "home", "messages", "me" and "discover" must match those used in showTab and
        // openExplore. Otherwise lookup returns null and a second copy of the fragment would be
        // added.
        callFragment = (CallFragment) fm.findFragmentByTag("home");
        messageFragment = (MessageFragment) fm.findFragmentByTag("messages");
        meFragment = (MeFragment) fm.findFragmentByTag("me");
        discoverFragment = fm.findFragmentByTag("discover");

        mTabs = new Button[]{(Button) findViewById(R.id.tab_home), (Button) findViewById(R.id.tab_discover),
                (Button) findViewById(R.id.tab_messages), (Button) findViewById(R.id.tab_me)};
        for (int i = 0; i < mTabs.length; i++) {
            final int tab = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home or Messages tapped again: back to the top, or a refresh when already there.
                    if (tab == mCurrentTab && tab == TAB_HOME) {
                        // callFragment is non-null here because mCurrentTab equals TAB_HOME only
                        // after showTab has created it. The same holds for messageFragment below.
                        if (callFragment.isTop()) {
                            callFragment.onRefresh();
                        } else {
                            callFragment.scrollToTop();
                        }
                    } else if (tab == mCurrentTab && tab == TAB_MESSAGES) {
                        if (messageFragment.isTop()) {
                            messageFragment.onRefresh();
                        } else {
                            messageFragment.scrollToTop();
                        }
                    } else {
                        // Every other tab goes through showTab, as do Discover and Me when tapped
                        // again. For Discover, showTab reloads only if the list is still empty.
                        showTab(tab);
                    }
                }
            });
        }

        mLvDiscover = (ListView) findViewById(R.id.lv_discover);
        mDiscoverAdapter = new DiscoverAdapter(this, mExplores);
        mLvDiscover.setAdapter(mDiscoverAdapter);
        mLvDiscover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mExplores directly, since the adapter shows the same list.
                openExplore(mExplores.get(position));
            }
        });
        // After re-creation with an entry open, the list stays hidden so the restored fragment
        // shows.
        mLvDiscover.setVisibility(discoverFragment == null ? View.VISIBLE : View.GONE);

        // Always starts on Home, including after re-creation.
        showTab(TAB_HOME);

        mReceiver = new NewMessageBroadcastReceiver();
        // Registered here and unregistered in onDestroy, so unread tracking continues while other
        // screens are in front.
        registerReceiver(mReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        EMChat.getInstance().setAppInited();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A chat opened from Messages may have cleared unread marks, and what I sent moves its thread up.
        if (messageFragment != null && messageFragment.isCreated()) {
            messageFragment.refreshData();
            if (ChatActivity.sentCardid != null) {
                messageFragment.refreshLastMessageBySelf(ChatActivity.sentCardid);
                // Consumed once: the field is cleared so the same card is not moved again on the
                // next resume.
                ChatActivity.sentCardid = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void showTab(int tab) {
        mCurrentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every existing fragment is hidden first and only the chosen one is shown, all in one
        // transaction. Discover hides all three, because its content lives in fl_discover.
        for (Fragment f : new Fragment[]{callFragment, messageFragment, meFragment}) {
            if (f != null) {
                ft.hide(f);
            }
        }
        switch (tab) {
            case TAB_HOME:
                if (callFragment == null) {
                    callFragment = new CallFragment();
                    // Added with its tag only the first time; later visits only show it.
                    ft.add(R.id.fl_content, callFragment, "home");
                }
                ft.show(callFragment);
                break;
            case TAB_DISCOVER:
                // Loads on the first visit, and again on any later visit while the list is still
                // empty, for example after a failed load.
                if (mExplores.isEmpty()) {
                    loadDiscover();
                }
                break;
            case TAB_MESSAGES:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    ft.add(R.id.fl_content, messageFragment, "messages");
                }
                ft.show(messageFragment);
                break;
            case TAB_ME:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    ft.add(R.id.fl_content, meFragment, "me");
                }
                ft.show(meFragment);
                break;
        }
        ft.commit();
        // The Discover container is toggled outside the transaction, in step with the tab choice.
        findViewById(R.id.fl_discover).setVisibility(tab == TAB_DISCOVER ? View.VISIBLE : View.GONE);
        for (int i = 0; i < mTabs.length; i++) {
            // The selected tab's text turns red and the rest black.
            mTabs[i].setTextColor(i == tab ? Color.RED : Color.BLACK);
        }
    }

    private void loadDiscover() {
        // Sent with no parameters. The response body is parsed as a JSON array of Explore objects
        // with fastjson.
        HttpUtils.get(Api.EXPLORE.ALL, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list is cleared before being refilled, so a repeat load replaces the old
                // items rather than appending to them.
                mExplores.clear();
                mExplores.addAll(JSON.parseArray(responseString, Explore.class));
                mDiscoverAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the entry over the Discover list: cards of an explore type, a web page or the
     * phrasebook. Back returns to the list.
     */
    private void openExplore(Explore e) {
        Fragment f;
        Bundle args = new Bundle();
        // Types are matched exactly. "cards" and "web" pass the entry's content as the "content"
        // argument, "sentence" gets an empty bundle, and any other type is ignored with the list
        // left visible.
        if ("cards".equals(e.getType())) {
            f = new CardFragment();
            args.putString("content", e.getContent());
        } else if ("web".equals(e.getType())) {
            f = new WebFragment();
            args.putString("content", e.getContent());
        } else if ("sentence".equals(e.getType())) {
            f = new SentenceFragment();
        } else {
            return;
        }
        f.setArguments(args);
        // Tagged "discover" so onCreate can find it after re-creation. discoverFragment keeps it
        // so back can remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_discover_content, f, "discover").commit();
        discoverFragment = f;
        mLvDiscover.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open entry only while on the Discover tab. An entry left open stays
        // inside the hidden Discover container and is still shown when that tab returns.
        if (mCurrentTab == TAB_DISCOVER && discoverFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(discoverFragment).commit();
            discoverFragment = null;
            mLvDiscover.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UPDATE_COMMENTS: CommentActivity, started from a card list, returns the card's comment count.
        if (requestCode == CommentActivity.UPDATE_COMMENTS && resultCode == RESULT_OK) {
            // The result data carries cardid and comments as strings, and both are passed to the
            // Home fragment.
            callFragment.updateComments(data.getStringExtra("cardid"), data.getStringExtra("comments"));
        } else if (requestCode == MeFragment.MODIFY_REFRESH && meFragment != null) {
            meFragment.refreshProfile();
        }
    }

    /**
     * Marks the card's thread unread, unless the chat with the sender is on screen.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            // The message is looked up by the msgid carried in the broadcast.
            EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
            String cardid;
            try {
                // A message without a readable cardid attribute is dropped here and gets no unread
                // mark.
                cardid = message.getStringAttribute("cardid");
            } catch (EaseMobException e) {
                e.printStackTrace();
                return;
            }
            if (ChatActivity.activityInstance != null) {
                // In a group chat the partner is the message's recipient, the group; otherwise it
                // is the sender. For example, a message from "b" while the chat with "b" is open
                // returns early.
                String chatWith = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : from;
                if (chatWith.equals(ChatActivity.activityInstance.getToChatUsername())) {
                    return;
                }
            }
            // One Sugar row is saved per incoming message. Rows for the same card and sender
            // accumulate until a chat opened from Messages deletes them.
            new UnReadMessage(cardid, from).save();
            if (messageFragment != null && messageFragment.isCreated()) {
                // The Messages list, if already created, is given the card id of the new message.
                messageFragment.sortDataList(cardid);
            }
        }
    }
}
