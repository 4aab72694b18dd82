// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo (com.tencent, 2.x): a group's id and name.
package com.tencent;

/**
 * Carries only the id and name, unlike the SDK's group details, which also give the owner and
 * member count.
 */
public class TIMGroupDetailInfo {

    private final String groupId;
    private final String groupName;

    TIMGroupDetailInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
