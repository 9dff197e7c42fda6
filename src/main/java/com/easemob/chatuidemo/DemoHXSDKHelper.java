/*
 * Initializes the chat SDK with the application context. When both a chat user name and a password
 * are stored, it logs in again with them; only a failed login is acted on, and that only by
 * logging it. BacopaApplication.onCreate calls it after setting its static instance.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Starts the chat SDK and signs the stored chat user in again at application start.
 */
public class DemoHXSDKHelper {
    private static final String TAG = "DemoHXSDKHelper";
    /**
     * Created eagerly when the class loads. The same object is returned to every caller.
     */
    private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    public void onInit(Context context) {
        EMChat.getInstance().init(context);
        // A login is attempted only when both credentials are present. Otherwise the SDK is
        // initialized with no user.
        if (isLogined()) {
            EMChatManager.getInstance().login(BacopaApplication.getInstance().getUserName(),
                    BacopaApplication.getInstance().getPassword(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The login is not retried; the failure is only written to the log.
                            Log.e(TAG, "chat login failed: " + message);
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }
                    });
        }
    }

    /**
     * True once a chat user name and password are stored.
     */
    public boolean isLogined() {
        BacopaApplication app = BacopaApplication.getInstance();
        // If either value is null, the user counts as not logged in.
        return app.getUserName() != null && app.getPassword() != null;
    }
}
