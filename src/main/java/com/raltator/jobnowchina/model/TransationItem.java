/*
 * Serializable transaction entry with display helpers that turn numeric type and status codes and
 * the busiType string into Chinese labels. Classification draws on two sources: the numeric type
 * (getTypeName, isJobSallary, part of isWithDraw) and the busiType string (getBusiType and the
 * other is* checks). getAmountText and getTotalAmount both add poundage to amount. The sign shown
 * in the text depends only on busiType.
 */
package com.raltator.jobnowchina.model;

import com.raltator.jobnowchina.util.DisplayUtils;

import java.io.Serializable;

public class TransationItem implements Serializable{
    /**
     * The same code that getTypeName labels as manual withdrawal in its case 2.
     */
    public static final int WITH_DRAW = 2;

    public long itemId;

    /** 0, 交易失败。1, 交易成功。2, 审批中。3, 审批通过*/
    public int status = -1;

    public int transType = 0;
    public float transOpenningBalance = 0;

    /**
     * Fee added on top of amount in both getAmountText and getTotalAmount.
     */
    public float poundage;

    public int type;

    public String typeName;

    public String title;

    public String detail;

    public String code;

    public String nickName;

    public String businessDescription;

    public String acctName;
    public String acctNo;
    public String time;

    public float amount;
    public float balacne;

    public String failedReason;

    public String images;

    public String busiType; // "recharge（充值）","pay_job（支付工作）","pay_deposit（缴纳押金）","withdraw（手动提现）","return_deposit（押金返还）"
    /**
     * Any type code outside 1 to 8, including the default 0, yields an empty string.
     */
    public String getTypeName() {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "工作收入";
                break;
            case 2:
                typeName = "手动提现";
                break;
            case 3:
                typeName = "发布工作押金";
                break;
            case 4:
                typeName = "支付工作";
                break;
            case 5:
                typeName = "押金返还";
                break;
            case 6:
                typeName = "手续费收入";
                break;
            case 7:
                typeName = "手续费支出";
                break;
            case 8:
                typeName = "押金冻结";
                break;
            default:break;
        }

        return  typeName;
    }

    /**
     * With status left at its default of -1, no case matches and the label is empty.
     */
    public String getStatusName() {
        String ret = "";
        switch (status) {
            case 1:
                ret = "交易成功";
                break;
            case 0:
                ret = "交易失败";
                break;
            case 2:
                ret = "审批中";
                break;
            case 3:
                ret = "审批通过";
                break;
            default:break;
        }

        return ret;
    }


    /**
     * Gives shorter labels than getStatusName; status 0 also says the money was returned to the
     * balance. With diff true the label is wrapped in parentheses, e.g. status 2 gives "(处理中)",
     * and an unmatched status gives "()".
     */
    public String getStatusName2(boolean diff) {
        String ret = "";
        switch (status) {
            case 1:
                ret = "成功";
                break;
            case 0:
                ret = "失败：已退回至余额";
                break;
            case 2:
                ret = "处理中";
                break;
            case 3:
                ret = "审批通过";
                break;
            default:break;
        }

        if(diff) {
            ret = "(" + ret + ")";
        }
        return ret;
    }

    /**
     * Only pay_job can carry the nickname; it is joined with a hyphen, e.g. nickName "A" gives
     * "A-支付工作".
     */
    public String getBusiType (boolean needNickName) {
        if("pay_job".equals(busiType)){
            return needNickName ? nickName + "-支付工作" :"支付工作";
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
        if("job_revenue".equals(busiType)){
            return "工作收入";
        }
        if("recharge".equals(busiType)){
            return "余额充值";
        }
        return "未知";
    }

    /**
     * Matches either the numeric withdraw type or the withdraw busiType, so a record filled in
     * with only one of the two still counts.
     */
    public boolean isWithDraw() {
        return type == WITH_DRAW || "withdraw".equals(busiType);
    }

    public boolean isPayJob() {
        return "pay_job".equals(busiType);
    }
    public boolean isPayDeposit() {
        return "pay_deposit".equals(busiType);
    }
    public boolean isReturnDeposit(){
        return "return_deposit".equals(busiType);
    }
    /**
     * Tests the numeric type 1, unlike isJobIncoming, which tests the busiType string.
     */
    public boolean isJobSallary() {
        return type == 1;
    }
    public boolean isJobIncoming() {
        return "job_revenue".equals(busiType);
    }
    public boolean isRecharge() {
        return "recharge".equals(busiType);
    }

    /**
     * With amount 100 and poundage 2 the value is 102. job_revenue or recharge shows "+" and the
     * formatted value; pay_deposit or return_deposit shows no sign; any other busiType, null
     * included, shows "-".
     */
    public String getAmountText() {
        float displayVal = amount + poundage;
        return isJobIncoming() || isRecharge()  ? "+" + DisplayUtils.formatAmount(displayVal) : (isReturnDeposit() || isPayDeposit()) ? DisplayUtils.formatAmount(displayVal) : "-" + DisplayUtils.formatAmount(displayVal);

    }

    public float getTotalAmount() {
        return  amount + poundage;
    }

}
