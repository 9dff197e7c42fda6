// Stands in for the Easemob 2.x chat SDK: SDK start-up, and the new-message broadcasts held back until the app is ready.
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private Context appContext;
    private Handler mainHandler;
    private boolean appInited;
    private boolean sending;
    private final List<EMMessage> pending = new ArrayList<EMMessage>();

    public static EMChat getInstance() {
        return instance;
    }

    /**
     * Called once at application start, on the main thread: a new process starts with no
     * conversations in memory.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        appInited = false;
        sending = false;
        pending.clear();
        EMChatManager.getInstance().reset();
    }

    /**
     * The app's receivers are registered: announce what arrived before and everything after.
     */
    public void setAppInited() {
        appInited = true;
        next();
    }

    Context getAppContext() {
        return appContext;
    }

    void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    void announce(EMMessage m) {
        pending.add(m);
        next();
    }

    /**
     * One ordered broadcast at a time, as the system delivers them: the next goes out when the
     * last receiver has had the previous one.
     */
    private void next() {
        if (!appInited || sending || pending.isEmpty()) {
            return;
        }
        sending = true;
        EMMessage m = pending.remove(0);
        Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intent.putExtra("from", m.getFrom());
        intent.putExtra("msgid", m.getMsgId());
        appContext.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sending = false;
                next();
            }
        }, mainHandler, 0, null, null);
    }
}
