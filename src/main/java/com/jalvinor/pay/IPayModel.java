package com.jalvinor.pay;

/**
 * 支付实体类
 */
public interface  IPayModel {
}
