/*
 * Robolectric tests of the chat: sending from `ChatActivity`, the takers list of a card, the
 * Messages tab's thread list, the unread markers kept as `UnReadMessage` rows, and the plain text
 * of a message. Messages from other phones are injected through the test server's `/relay/send`
 * and read back with `/relay/poll`, while `chatSignIn` logs the chat client in. Static fields of
 * `ChatActivity` are cleared after each test, and `thread` and `rows` flatten visible rows into
 * `name|text|red point` strings, so a whole list can be checked with one assertion.
 */
package net.talvolio.bacopa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import net.talvolio.bacopa.activity.MainActivity;
import net.talvolio.bacopa.activity.TakersActivity;
import net.talvolio.bacopa.bean.UnReadMessage;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestCase {
    /**
     * `ChatActivity` keeps an open chat and the last sent card id in static fields; clearing them
     * keeps a later test from seeing this test's chat as still open.
     */
    @After
    public void leaveChat() {
        ChatActivity.activityInstance = null;
        ChatActivity.sentCardid = null;
    }

    /** Signs the chat in as MyLoginActivity does; the app's receivers are up, as after MainActivity starts. */
    static void chatSignIn(String userid) {
        // The login callback may run off the test thread, hence an `AtomicBoolean`; `onError`
        // leaves it false, so `waitFor` keeps polling.
        final AtomicBoolean done = new AtomicBoolean();
        EMChatManager.getInstance().login(userid, "pw", new EMCallBack() {
            public void onSuccess() {
                done.set(true);
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor(done::get);
        // Only called once the login has succeeded.
        EMChat.getInstance().setAppInited();
    }

    /**
     * Last timestamp handed out, shared by every `relaySend` call so that times and message ids
     * only ever increase.
     */
    private static long lastTime;

    /** Another phone sends a chat text to `to` through the relay; each later than the one before. */
    static void relaySend(String from, String fromName, String to, String cardid, String text) {
        // Two sends within the same millisecond, say 1000, get 1000 and then 1001, giving the
        // distinct ids `m1000` and `m1001`.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        // The `attrs` JSON carries the sender's display name and the card id, the same keys the
        // app's sent message holds.
        call("/relay/send", "from", from, "to", to, "msgid", "m" + lastTime, "time", String.valueOf(lastTime), "chattype", "chat",
                "text", text, "attrs", new JSONObject().fluentPut("FromUserName", fromName).fluentPut("cardid", cardid).toJSONString());
    }

    @Test
    public void chatSendsTextAndShowsTheReply() {
        String author = register("chatAnn");
        User me = signIn("chatBen", "pw");
        chatSignIn(me.getUserid());
        String card = addCard(author, "Need a guide");
        // The card's `pubTime` before any send; it is the baseline for the wait below.
        String cardTime = JSON.parseArray(call("/feedback/mylist", "userid", author)).getJSONObject(0).getString("pubTime");
        // as OtherProfileActivity's order button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", author)
                .putExtra("cardid", card).putExtra("groupId", "g" + card).putExtra("toorder", true);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        // Clicked with an empty field; the poll below finds only one message, so this click sends
        // nothing.
        chat.findViewById(R.id.btn_send).performClick();
        ((EditText) chat.findViewById(R.id.et_content)).setText("Hello: at 5?");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending from an order chat changes the card's `pubTime` on the server, which shows the
        // send has gone all the way through.
        waitFor(() -> !cardTime.equals(JSON.parseArray(call("/feedback/mylist", "userid", author)).getJSONObject(0).getString("pubTime")));
        // `since` 0 asks for every message to the author.
        JSONArray got = JSON.parseArray(call("/relay/poll", "user", author, "since", "0"));
        assertEquals(1, got.size());
        assertEquals("Hello: at 5?", got.getJSONObject(0).getString("text"));
        JSONObject attrs = got.getJSONObject(0).getJSONObject("attrs");
        assertEquals("chatBen", attrs.getString("FromUserName"));
        assertEquals(card, attrs.getString("cardid"));
        // Set because the chat was opened with `toorder` true.
        assertEquals("yes", attrs.getString("isOrder"));

        relaySend(author, "chatAnn", me.getUserid(), card, "Sure");
        // The chat screen shows each message as `sender:text`.
        waitFor(() -> screenText(chat).contains("chatAnn:Sure"));
        assertTrue(screenText(chat).contains("chatBen:Hello: at 5?"));
    }

    @Test
    public void takersListNewestChatFirstAndOpenTheChat() {
        User me = signIn("takAmy", "pw");
        chatSignIn(me.getUserid());
        String card = addCard(me.getUserid(), "Who can help?");
        String ben = register("takBen"), cid = register("takCid"), dan = register("takDan"), eve = register("takEve");
        // dan, who has no chat yet, took it first
        for (String u : new String[]{dan, ben, cid}) callJson("/card/take", "userid", u, "cardid", card);
        relaySend(ben, "takBen", me.getUserid(), card, "hi");
        relaySend(cid, "takCid", me.getUserid(), card, "Meet at 5: ok?");
        // Waits for cid's message, the later of the two, to reach the local conversation.
        waitFor(() -> EMChatManager.getInstance().getConversation(cid).getLastMessage() != null);
        // Two unread rows for this card (ben and dan) and two for a card that is not shown; only
        // rows for this card may light a red point.
        for (String[] row : new String[][]{{card, ben}, {card, dan}, {"other", ben}, {"other", cid}}) new UnReadMessage(row[0], row[1]).save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakersActivity.class).putExtra("cardid", card).putExtra("groupid", "g" + card);
        TakersActivity takers = Robolectric.buildActivity(TakersActivity.class, intent).setup().get();
        ListView list = takers.findViewById(R.id.lv_group_chat_detail);
        waitFor(() -> list.getChildCount() == 3);
        // Sorted by last message, newest first: cid, then ben, then dan, who has no message and so
        // an empty text. The red points follow the rows saved above for this card.
        assertEquals("takCid|takCid:Meet at 5: ok?|0 takBen|takBen:hi|1 takDan||1 ", rows(list));

        relaySend(dan, "takDan", me.getUserid(), card, "me too");
        callJson("/card/take", "userid", eve, "cardid", card);
        relaySend(eve, "takEve", me.getUserid(), card, "and me");
        // eve took the card only after the list was shown, yet her message adds a fourth row.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("takEve|takEve:and me|1 takDan|takDan:me too|1 takCid|takCid:Meet at 5: ok?|0 takBen|takBen:hi|1 ", rows(list));

        // Position 3 is ben, the last row in the order asserted above.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent next = started(takers, ChatActivity.class);
        assertEquals(ben, next.getStringExtra("userId"));
        assertEquals(card, next.getStringExtra("cardid"));
        // Opening ben's chat deletes only his unread row for this card; the rows of the other card
        // stay.
        assertEquals(0, UnReadMessage.find(UnReadMessage.class, "cardid = ? and userid = ?", card, ben).size());
        assertEquals(3, UnReadMessage.listAll(UnReadMessage.class).size());
        // The chat screen's result makes the list reload, after which ben's red point is gone.
        shadowOf(takers).receiveResult(next, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).endsWith("takBen|takBen:hi|0 "));
    }

    @Test
    public void messagesTabListsThreadsNewestFirstAndPages() {
        User me = signIn("msgAmy", "pw");
        String xan = register("msgXan");
        String other = addCard(xan, "Xan asks");
        callJson("/card/take", "userid", me.getUserid(), "cardid", other);
        // Ends as the last card added, "Amy asks 20".
        String mine = null;
        // 21 own cards plus the one taken make 22 threads, more than a first page of 20.
        for (int i = 0; i < 21; i++) mine = addCard(me.getUserid(), "Amy asks " + i);
        // Xan's card was added first, yet its newer chat time puts it at the top of the list.
        callJson("/card/updatechattime", "cardid", other);
        new UnReadMessage(other, xan).save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_messages).performClick();
        waitFor(() -> main.findViewById(R.id.rv_response) != null);
        RecyclerView rv = main.findViewById(R.id.rv_response);
        // A page holds 20 threads.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && row(rv, 1) != null);
        assertEquals("msgXan|Xan asks|1", thread(rv, 0));
        assertEquals("msgAmy|Amy asks 20|0", thread(rv, 1));

        // A thread on one's own card opens its takers list, while one on another's card opens the
        // chat with its author.
        row(rv, 1).performClick();
        assertEquals(mine, started(main, TakersActivity.class).getStringExtra("cardid"));
        row(rv, 0).performClick();
        Intent chat = started(main, ChatActivity.class);
        assertEquals(xan, chat.getStringExtra("userId"));
        assertEquals(other, chat.getStringExtra("cardid"));
        // Opening the chat with Xan removed the only unread row.
        assertEquals(0, UnReadMessage.listAll(UnReadMessage.class).size());

        // Scrolling far past the end loads the next page, giving all 22 threads.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.scrollToPosition(21);
        waitFor(() -> row(rv, 21) != null);
        // The oldest own card comes last.
        assertEquals("msgAmy|Amy asks 0|0", thread(rv, 21));
    }

    @Test
    public void newMessageMarksItsThreadUnlessItsChatIsOpenAndASentOneMovesItUp() {
        User me = signIn("newAmy", "pw");
        chatSignIn(me.getUserid());
        String xan = register("newXan"), yul = register("newYul");
        String xcard = addCard(xan, "Xan asks"), ycard = addCard(yul, "Yul asks");
        callJson("/card/take", "userid", me.getUserid(), "cardid", xcard);
        callJson("/card/take", "userid", me.getUserid(), "cardid", ycard);
        addCard(me.getUserid(), "Amy asks");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_messages).performClick();
        waitFor(() -> main.findViewById(R.id.rv_response) != null);
        RecyclerView rv = main.findViewById(R.id.rv_response);
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && row(rv, 2) != null);
        // Xan's card was taken first and has no chat yet, so it sorts last of the three.
        assertEquals("newXan|Xan asks|0", thread(rv, 2));

        relaySend(xan, "newXan", me.getUserid(), xcard, "hi");
        // An incoming message moves its thread to the top and lights the red point, backed by a
        // new `UnReadMessage` row.
        waitFor(() -> thread(rv, 0).equals("newXan|Xan asks|1"));
        assertEquals(1, UnReadMessage.find(UnReadMessage.class, "cardid = ? and userid = ?", xcard, xan).size());

        Intent intent = new Intent(main, ChatActivity.class).putExtra("userId", yul).putExtra("cardid", ycard);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        relaySend(yul, "newYul", me.getUserid(), ycard, "hello");
        waitFor(() -> screenText(chat).contains("newYul:hello"));
        // Runs the main-thread work left over from the arriving message before the asserts below
        // read the list.
        shadowOf(Looper.getMainLooper()).idle();
        // A message for the chat that is open saves no unread row.
        assertEquals(0, UnReadMessage.find(UnReadMessage.class, "cardid = ?", ycard).size());
        // Yul's thread neither moved up nor got a red point.
        assertEquals("newXan|Xan asks|1 newAmy|Amy asks|0 newYul|Yul asks|0", thread(rv, 0) + " " + thread(rv, 1) + " " + thread(rv, 2));

        // The main screen is paused while the message is sent, so the list can only change once it
        // resumes.
        screen.pause();
        ((EditText) chat.findViewById(R.id.et_content)).setText("see you");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending records the card in `ChatActivity.sentCardid`.
        waitFor(() -> ChatActivity.sentCardid != null);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the resume, the thread of the card just written to is at the top.
        assertEquals("newYul|Yul asks|0 newXan|Xan asks|1", thread(rv, 0) + " " + thread(rv, 1));
    }

    @Test
    public void plainBodyIsSenderNameAndWholeText() {
        // A null message gives an empty string.
        assertEquals("", StringUtils.getEMMessagePlainBody(null));
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new TextMessageBody("He said \"no: never\""));
        // With no `FromUserName` the name before the colon is empty, and the text after it is kept
        // whole, including its own colon and quotes.
        assertEquals(":He said \"no: never\"", StringUtils.getEMMessagePlainBody(m));
        m.setAttribute("FromUserName", "Ann");
        assertEquals("Ann:He said \"no: never\"", StringUtils.getEMMessagePlainBody(m));
    }

    /** A thread row as author|content|red point shown (1) or not (0). */
    private static String thread(RecyclerView rv, int position) {
        // Reads a row the list has already laid out.
        View row = row(rv, position);
        return text(row, R.id.tv_nickname) + "|" + text(row, R.id.tv_content) + "|" + (row.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE ? 1 : 0);
    }

    /** Each row as name|last message|red point shown (1) or not (0). */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Only the rows currently laid out are read, so the result covers the visible part of the
        // list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(text(row, R.id.tv_nickname)).append('|').append(text(row, R.id.tv_last_msg)).append('|')
                    .append(row.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE ? 1 : 0).append(' ');
        }
        return out.toString();
    }
}
