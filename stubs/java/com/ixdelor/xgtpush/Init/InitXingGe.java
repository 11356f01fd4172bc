// Stand-in for the Tencent XG push registration wrapper (outside push service). Plain stand-in:
// registering reaches no push service, so no token is ever reported to the callback.
package com.ixdelor.xgtpush.Init;

import android.content.Context;

public class InitXingGe {
    private static InitXingGe instance;
    private RegisterCallback registerCallback;

    public static synchronized InitXingGe getInstance(Context context) {
        if (instance == null) {
            instance = new InitXingGe();
        }
        return instance;
    }

    public void register() {
    }

    public void setRegisterCallback(RegisterCallback callback) {
        this.registerCallback = callback;
    }
}
