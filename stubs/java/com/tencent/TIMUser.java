// Stand-in for the Tencent IM SDK's TIMUser (com.tencent, 2.x): the account that TIMManager.login logs in.
package com.tencent;

public class TIMUser {

    String identifier;
    String accountType;
    String appIdAt3rd;

    public TIMUser() {
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }
}
