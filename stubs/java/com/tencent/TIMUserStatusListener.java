// Stand-in for the Tencent IM SDK's TIMUserStatusListener (com.tencent, 2.x): the account was logged in elsewhere.
package com.tencent;

public interface TIMUserStatusListener {

    void onForceOffline();
}
