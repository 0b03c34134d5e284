/*
 * Sends WeChat Pay requests through a lazily created shared instance. pay copies a WeChatPayModel
 * into a PayReq, registers the app id with a new IWXAPI and sends the request; it neither waits
 * for the result nor reports it. The listener is only stored here and exposed through
 * getiPayResultListener to code that receives the WeChat response.
 */
package com.jalvinor.pay.wechat;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalvinor.pay.IPayModel;
import com.jalvinor.pay.IPayResultListener;
import com.jalvinor.pay.IPayService;

/**
 * 微信支付功能类
 */
public class WeChatPayService implements IPayService {
    private IPayResultListener iPayResultListener;

    private static WeChatPayService weChatPayService;

    /**
     * Created on the first call and returned on every later one.
     */
    public static WeChatPayService getInstance() {
        if(weChatPayService == null){
            weChatPayService = new WeChatPayService();
        }
        return weChatPayService;
    }

    /**
     * appid, req and api are replaced on each pay call and hold the values from the most recent
     * one.
     */
    private String appid;
    private PayReq req;
    private IWXAPI api;

    public IPayResultListener getiPayResultListener() {
        return iPayResultListener;
    }

    @Override
    public void addPayResultListener(IPayResultListener iPayResultListener) {
        this.iPayResultListener = iPayResultListener;
    }

    @Override
    public void removePayResultListener() {
        iPayResultListener = null;
    }

    @Override
    public void pay(IPayModel iPayModel, Activity activity) throws Exception{
        if(iPayModel instanceof  WeChatPayModel) {
            WeChatPayModel payModel = (WeChatPayModel) iPayModel;
            // Kept so that getAppid can report the id of the last request.
            appid = payModel.appid;

            req = new PayReq();
            req.appId = payModel.appid;
            req.partnerId = payModel.partnerid;
            req.prepayId = payModel.prepayid;
            req.packageValue = payModel.packageStr;
            req.nonceStr = payModel.noncestr;
            req.timeStamp = payModel.timestamp;
            req.sign = payModel.sign;
            req.extData = payModel.extdata; // optional

            api = WXAPIFactory.createWXAPI(activity, payModel.appid, false);
            // registerApp is called before sendReq because the SDK expects the app id to be
            // registered before a request is sent.
            api.registerApp(payModel.appid);
            api.sendReq(req);
        }else{
            // A null model or any other type is rejected before any SDK call.
            throw new Exception("支付数据类型错误，请使用WeChatPayModel");
        }
    }

    /**
     * Returns null until pay has copied a model's appid.
     */
    public String getAppid() {
        return appid;
    }
}
