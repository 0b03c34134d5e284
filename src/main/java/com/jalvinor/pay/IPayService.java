package com.jalvinor.pay;

import android.app.Activity;

/**
 * 支付功能接口
 */
public interface  IPayService {

    /**
     * 设置支付监听
     * @param iPayResultListener
     */
    void addPayResultListener(IPayResultListener iPayResultListener);

    /**
     * 移除支付监听
     */
    void removePayResultListener();

    /**
     * 支付功能
     * @param iPayModel
     * @param activity
     */
    void pay(IPayModel iPayModel, Activity activity) throws Exception;
}
