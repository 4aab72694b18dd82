// Stand-in for the Tencent IM SDK's TIMConnListener (com.tencent, 2.x): connection to the IM server came up or went down.
package com.tencent;

public interface TIMConnListener {

    void onConnected();

    void onDisconnected(int code, String desc);

    /**
     * TIMManager never calls this; the SDK calls it when a Wi-Fi network needs a login.
     */
    void onWifiNeedAuth(String name);
}
