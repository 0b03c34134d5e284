/*
 * Wraps the order string that ALiPayService passes unchanged to the Alipay SDK's payV2.
 */
package com.jalvinor.pay.ali;

import com.jalvinor.pay.IPayModel;

/**
 * 阿里支付实体类
 */
public class ALiPayModel implements IPayModel{
    /**
     * 支付宝支付数据
     */
    public String charge;

    public ALiPayModel(String charge) {
        this.charge = charge;
    }
}
