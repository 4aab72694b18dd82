/*
 * Response models: RespModel holds the shared error code, success flag and message, and CenterInfo
 * adds per-state job counters and profile fields on top of those.
 */
package com.raltator.jobnowchina.model;

public class RespModel {
    public int errorCode;

    public boolean success;

    public String msg;

    public static class CenterInfo extends RespModel {
        public String status;
        public int applying;    // 报名中
        public int working;     // 工作中
        public int toPay;       // 待付款
        public int toEvaluated;
        public int checking;    // 已报名
        public int toPublish;   // 待发布
        public int yiguanbi;    // 已关闭
        /**
         * Defaults to an empty string, so these two fields are never null unless a value is
         * assigned.
         */
        public String resumeComplete = ""; // 简历是否完整
        public String nickName = "";     //昵称
        public long systemUid;
    }
}
