/*
 * Holds the signed order parameters the server prepares for an Alipay mobile payment. The fixed
 * serialVersionUID keeps serialized instances readable when the class is recompiled.
 */
package com.raltator.jobnowchina.pay;

import java.io.Serializable;

/**
 * An Alipay order as the server prepares and signs it (the parameters of the mobile
 * "mobile.securitypay.pay" service), read by Resp.AlipayParamResp. secureKey is sent by the server
 * but is not for use on the client.
 */
public class AlipayOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    public String service;
    public String partner;
    public String signType;
    public String sign;
    public String appId;
    public String outTradeNo;
    public String notifyUrl;
    public String subject;
    public String sellerId;
    public String body;
    public String secureKey;
    /** amount in yuan */
    public float transAmount;
}
