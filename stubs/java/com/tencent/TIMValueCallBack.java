// Stand-in for the Tencent IM SDK's TIMValueCallBack (com.tencent, 2.x): result of a call with a value, delivered on the main looper.
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T value);
}
