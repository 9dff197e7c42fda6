/*
 * Lists the users who took a card, fetched from the server by card id, ordered by their latest
 * chat message and flagged when unread messages for them are stored locally. onCreate binds views,
 * builds mList and its adapter, starts the fetch and registers a new-message receiver. Both the
 * fetch callback and the receiver change mList in place and then refresh the shared adapter.
 * Tapping a user clears that user's stored unread rows and opens their chat with request code 110,
 * and an OK result from that chat redraws the list. A message from a listed user moves that user
 * to the top, and a message from an unknown sender triggers a fetch that inserts the sender first.
 */
package net.talvolio.bacopa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.TakersAdapter;
import net.talvolio.bacopa.bean.UnReadMessage;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TakersActivity extends BaseActivity {

    @InjectView(R.id.lv_group_chat_detail)
    ListView mListView;
    @InjectView(R.id.tv_title)
    TextView mTvTitle;

    private List<User> mList;
    private TakersAdapter mAdapter;
    private String mCardid;
    private String mGroupid;
    private NewMessageBroadcastReceiver mReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Returns RESULT_OK to the caller, exactly as onBackPressed does, so both exits report the
     * same result.
     */
    @OnClick(R.id.btn_back)
    public void back() {
        setResult(RESULT_OK);
        finish();
    }

    @OnItemClick(R.id.lv_group_chat_detail)
    public void itemClick(int position) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("cardid", mCardid);
        String tuid = mList.get(position).getUserid();
        intent.putExtra("userId", tuid);
        intent.putExtra("groupId", mGroupid);
        removeUnReadMessage(tuid);
        startActivityForResult(intent, 110);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_detail_activity);
        // inject must run before initData, because initData sets an adapter on mListView.
        ButterKnife.inject(this);
        initData();
        registerNewMessageBroadcastReceiver();
        EMChat.getInstance().setAppInited();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code that itemClick uses, and only an OK result from that chat
        // triggers a redraw.
        if ((requestCode == 110) && (resultCode == RESULT_OK)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void removeUnReadMessage(String puserid) {
        // Deletes every stored UnReadMessage row for this card and user, then has the adapter
        // update that user's message state.
        UnReadMessage.deleteAll(UnReadMessage.class, "cardid = ? and userid = ?", mCardid, puserid);
        mAdapter.UpdateUserChatMessageState(puserid);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so new messages are handled only while
     * this activity exists.
     */
    private void registerNewMessageBroadcastReceiver() {
        mIntentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        mIntentFilter.setPriority(4);
        mReceiver = new NewMessageBroadcastReceiver();
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void initData() {
        // The extra keys here are "cardid" and "groupid", while the key passed on to ChatActivity
        // is "groupId".
        mCardid = getIntent().getStringExtra("cardid");
        mGroupid = getIntent().getStringExtra("groupid");
        mList = new ArrayList<User>();
        // The adapter wraps mList itself, so each later add, remove or sort on mList becomes
        // visible through notifyDataSetChanged.
        mAdapter = new TakersAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        HttpUtils.get(getUrl(mCardid), null, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // "takers" holds a JSON array string that is parsed into User objects. If the
                    // field is missing, a JSONException is only logged and the list stays empty.
                    mList.addAll(JSONArray.parseArray(response.getString("takers"), User.class));
                    // Sorting and flagging both finish before the single notifyDataSetChanged, so
                    // the first draw is already ordered and marked.
                    sortTakersList();
                    checkUserChatMessage();
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    // Most recent conversation first; users without a conversation go last, in their order
    private void sortTakersList() {
        Collections.sort(mList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                int result = 0;
                try {
                    EMMessage ml = EMChatManager.getInstance().getConversation(lhs.getUserid()).getLastMessage();
                    EMMessage mr = EMChatManager.getInstance().getConversation(rhs.getUserid()).getLastMessage();
                    // For example, last message times 2000 and 1000 give -1, so lhs sorts first.
                    // Any exception while reading a conversation gives 0 and treats the pair as
                    // equal.
                    long ll = ml == null ? 0 : ml.getMsgTime();
                    long lr = mr == null ? 0 : mr.getMsgTime();
                    if (ll > lr) {
                        result = -1;
                    } else if (ll == lr) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                } catch (Exception e) {
                }
                return result;
            }
        });
    }

    private void checkUserChatMessage() {
        for (User tuser : mList) {
            // Runs one local query per user. Any stored row for this card and user sets the flag,
            // and this loop only ever sets it to true.
            List<UnReadMessage> unReadMessages = UnReadMessage.find(UnReadMessage.class, "cardid = ? and userid = ?", mCardid, tuser.getUserid());
            if (unReadMessages != null && unReadMessages.size() > 0) {
                tuser.setHasNewChatMessage(true);
            }
        }
    }

    private String getUrl(String cardid) {
        return "https://server.example/card/detail?cardid=" + cardid;
    }

    /**
     * Asynchronous: the user is inserted at position 0 and flagged only when the response arrives.
     * A failed request is ignored, so that sender is not added.
     */
    private void addUserFromServer(String userid) {
        HttpUtils.get("https://server.example/user/detail?userid=" + userid, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                User user = com.alibaba.fastjson.JSONObject.parseObject(responseString, User.class);
                // A second message sent before the first fetch came back fetched the same user again.
                for (User tuser : mList) {
                    if (tuser.getUserid().equals(user.getUserid())) {
                        return;
                    }
                }
                user.setHasNewChatMessage(true);
                mList.add(0, user);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void sortData(String userid) {
        // index stays 99999 when no user matches. This happens when the sender is not yet in
        // mList, for example while addUserFromServer is still pending, and the list is then left
        // unchanged. Example: a sender at index 3 is removed, flagged and reinserted at 0, and
        // users 0 to 2 shift down by one.
        int index = 99999;
        for (int i = 0; i < mList.size(); i++) {
            if (userid.equals(mList.get(i).getUserid())) {
                index = i;
                break;
            }
        }
        if (index != 99999) {
            User user = mList.get(index);
            mList.remove(index);
            user.setHasNewChatMessage(true);
            mList.add(0, user);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String msgId = intent.getStringExtra("msgid");
            // The message is looked up by its "msgid" extra. Its sender, not the "from" extra,
            // decides which user row is affected.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            // Messages for the currently open chat are handled there
            if (ChatActivity.activityInstance != null) {
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
                        return;
                    }
                } else {
                    if (from.equals(ChatActivity.activityInstance.getToChatUsername())) {
                        return;
                    }
                }
            }
            String userid = message.getFrom();
            boolean hadUser = false;
            for (User user : mList) {
                if (user.getUserid().equals(userid)) {
                    hadUser = true;
                    break;
                }
            }
            // Runs for unknown senders only. The sortData call that follows finds nothing for
            // them, and the pending fetch inserts them later.
            if (!hadUser) {
                addUserFromServer(userid);
            }
            sortData(userid);
            // The attribute defaults to "no" when absent, so only an explicit "yes" calls
            // Apptools.Order(true).
            if ("yes".equals(message.getStringAttribute("isOrder", "no"))) {
                Apptools.Order(true);
            }
        }

    }

}
