/*
 * Holds a WeChat Pay request as strings; WeChatPayService copies each field into a PayReq, with
 * packageStr becoming packageValue.
 */
package com.jalvinor.pay.wechat;

import com.jalvinor.pay.IPayModel;

/**
 * 微信支付实体类
 */
public class WeChatPayModel implements IPayModel {
    /**
     * AppId
     */
    public String appid;
    /**
     * 微信支付商户
     */
    public String partnerid;
    /**
     * 微信支付单号
     */
    public String prepayid;
    /**
     * package 值
     */
    public String packageStr;
    /**
     * 随机字符
     */
    public String noncestr;
    /**
     * 交易时间
     */
    public String timestamp;
    /**
     * 加密串
     */
    public String sign;
    /**
     * 额外数据
     */
    public String extdata;

    /**
     * Arguments follow the field order; extdata may be null, since the request treats it as
     * optional.
     */
    public WeChatPayModel(String appid, String partnerid, String prepayid, String packageStr, String noncestr, String timestamp, String sign, String extdata) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.packageStr = packageStr;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.sign = sign;
        this.extdata = extdata;
    }
}
