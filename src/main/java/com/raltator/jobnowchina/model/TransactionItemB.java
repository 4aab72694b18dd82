/*
 * Transaction record whose getBusiType maps four known busiType codes to Chinese display labels
 * and returns the unknown label for anything else.
 */
package com.raltator.jobnowchina.model;

public class TransactionItemB {
    public long updateTime;
    public long id;
    public double transAmount;
    public String title;
    public String imgUrl;
    public String description;
    public String busiType;
    public String nickName;
    public String mobileBind;

    public String getBusiType () {
        // equals is called on the literal, so a null busiType does not throw and ends at the
        // unknown label.
        if("pay_job".equals(busiType)){
            return "支付工作";
        }
        if("pay_deposit".equals(busiType)){
            return "缴纳押金";
        }
        if("withdraw".equals(busiType)){
            return "手动提现";
        }
        if("return_deposit".equals(busiType)){
            return "押金返还";
        }
        return "未知";
    }
}
