// Stand-in for the Tencent IM SDK's TIMCallBack (com.tencent, 2.x): result of a call without a value, delivered on the main looper.
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
