/*
 * Callback for a payment outcome: onSuccess, or onFail with a message.
 */
package com.jalvinor.pay;

/**
 * 支付结果监听
 */
public interface  IPayResultListener {
    void onSuccess();

    void onFail(String msg);
}
