// Stand-in for the Tencent IM SDK's TIMUserProfile (com.tencent, 2.x): an account's nickname, from the stand-in IM server.
package com.tencent;

public class TIMUserProfile {

    private final String identifier;
    private final String nickName;

    TIMUserProfile(String identifier, String nickName) {
        this.identifier = identifier;
        this.nickName = nickName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }
}
