// Stand-in for the Tencent XG push wrapper's registration callback (outside push service).
package com.ixdelor.xgtpush.Init;

public interface RegisterCallback {
    void onSuccess(String token);

    void onFail(String msg);
}
