// Stand-in for the Tencent XG push wrapper's notification-click callback (outside push service).
package com.ixdelor.xgtpush.push;

public interface TPushClickListener {
    void pushClick(String customContent);
}
