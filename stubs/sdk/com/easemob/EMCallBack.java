// Stands in for the Easemob 2.x chat SDK: the callback of an asynchronous chat call.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
