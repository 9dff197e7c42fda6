/*
 * Shows one chat SDK conversation as plain text rows and sends new text messages tagged with the
 * sender's name, the card id and an optional order flag. While in the foreground it registers for
 * the SDK's new-message broadcast and publishes itself in activityInstance; MainActivity's
 * receiver checks that field so messages in the open chat are not marked unread. A successful send
 * posts the card id to the server and leaves it in sentCardid, which MainActivity.onResume reads
 * and clears.
 */
package com.easemob.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;

/**
 * The text chat with one user about one card. Extras: userId (the other user), cardid, user
 * (the other user, may be missing), toorder (marks the messages as an order).
 */
public class ChatActivity extends BaseActivity {
    /**
     * The chat on screen, null while none is shown.
     */
    public static ChatActivity activityInstance;
    /**
     * The card of the last message sent, until Messages has moved its thread up.
     */
    public static String sentCardid;

    /**
     * The other user's chat id. It is used both to load the conversation and as the recipient of
     * each sent message.
     */
    private String toChatUsername;
    private String cardid;
    private boolean toOrder;
    private ListView mListView;
    private EditText mEtContent;
    /**
     * The backing list owned by mAdapter. refresh refills it in place, so the adapter keeps the
     * same list reference.
     */
    private List<String> mRows = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Every new-message broadcast triggers a full reload, not only messages from this
     * conversation.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");
        cardid = getIntent().getStringExtra("cardid");
        toOrder = getIntent().getBooleanExtra("toorder", false);
        // The "user" extra may be absent, in which case the title falls back to the raw chat id.
        User user = (User) getIntent().getSerializableExtra("user");
        ((TextView) findViewById(R.id.tv_title)).setText(user != null ? user.getName() : toChatUsername);
        mListView = (ListView) findViewById(R.id.lv_chat);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // The caller (TakersActivity, request 110) redraws its list on RESULT_OK, however the chat is left.
        setResult(RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume and cleared in onPause, so the field is non-null only while a chat is in
        // the foreground.
        activityInstance = this;
        // Registered on every resume and unregistered in onPause, keeping the two balanced. The
        // refresh below picks up messages that arrived while the screen was paused.
        registerReceiver(mReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        // Cleared only if the field still points at this activity, so a chat that has already
        // taken the slot is not unpublished.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    /**
     * Rebuilds every row from the SDK's full conversation each time, so the cost grows with the
     * history. Each row is the message's plain body text as given by StringUtils.
     */
    private void refresh() {
        mRows.clear();
        for (EMMessage msg : EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages()) {
            mRows.add(StringUtils.getEMMessagePlainBody(msg));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void send() {
        String text = mEtContent.getText().toString();
        // Empty input sends nothing. Whitespace-only text is not empty, so it is sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(toChatUsername);
        message.setAttribute("FromUserName", User.CurrentUserName());
        // MainActivity's receiver reads this attribute. A message on which reading it fails is
        // dropped there and never marked unread.
        message.setAttribute("cardid", cardid);
        if (toOrder) {
            // Added only when the "toorder" extra was true; otherwise the attribute is absent.
            message.setAttribute("isOrder", "yes");
        }
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Posted to the UI thread, as the error toast is.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The card's chat time moves its thread to the top of Messages.
                        RequestParams params = new RequestParams();
                        params.put("cardid", cardid);
                        HttpUtils.post(Api.Chat.LAST_CAHT_CARDID, params, new JsonHttpResponseHandler("utf-8"));
                        // Set only after a successful send. MainActivity.onResume reads it and
                        // resets it to null.
                        sentCardid = cardid;
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The field is cleared and the list redrawn without waiting for the send result. A failure
        // is reported only by the toast.
        mEtContent.setText("");
        refresh();
    }
}
