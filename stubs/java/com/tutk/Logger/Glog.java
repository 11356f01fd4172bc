// Stand-in for the TUTK IOTC SDK's log helper com.tutk.Logger.Glog: writes to android.util.Log.
package com.tutk.Logger;

import android.util.Log;

public class Glog {
    public static int V(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int I(String tag, String msg) {
        return Log.i(tag, msg);
    }
}
