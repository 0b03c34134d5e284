/*
 * Starts Alipay payments off the caller's thread and reports their outcome to one registered
 * listener. pay checks the model type and posts a task to a looper thread shared by all instances.
 * That task runs the SDK's payV2 and sends the result map to mHandler, which turns the result
 * status into onSuccess or onFail. The listener is read only when the result arrives, so one
 * removed before then is never called.
 */
package com.jalvinor.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.jalvinor.pay.IPayModel;
import com.jalvinor.pay.IPayResultListener;
import com.jalvinor.pay.IPayService;

import java.util.Map;

/**
 * 阿里支付功能类
 */
public class ALiPayService implements IPayService {
    private static final int SDK_PAY_FLAG = 1;
   private IPayResultListener iPayResultListener;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the service must be
     * built on a thread that has one, such as the main thread; callbacks then run there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map payV2 returned, sent by pay's task with what set to
                    // SDK_PAY_FLAG.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // With no listener the result is dropped; any status other than the success
                    // value, including a missing one, goes to onFail.
                    if(iPayResultListener != null){
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            iPayResultListener.onSuccess();
                        } else {
                            iPayResultListener.onFail("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Static so that every instance posts to the same looper.
     */
    private static HandlerThread handlerThread;
    private Handler handler;
    /**
     * All instances share one background thread, started by the first; posted payments run on it one
     * at a time, in order.
     */
    public ALiPayService(){
        // Locking on the class keeps two concurrent constructors from each starting a thread.
        synchronized (ALiPayService.class) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("alipay");
                handlerThread.start();
            }
        }
        // Each instance has its own Handler, but all of them post to the shared looper.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void addPayResultListener(IPayResultListener iPayResultListener) {//设置支付结果监听
        this.iPayResultListener = iPayResultListener;
    }

    @Override
    public void removePayResultListener() {// 移除支付结果监听
        iPayResultListener = null;
    }

    @Override
    public void pay(IPayModel iPayModel, final Activity activity) throws Exception{
        // A null model also fails this check, so it throws instead of posting.
        if(iPayModel instanceof  ALiPayModel) {
            final ALiPayModel payModel = (ALiPayModel) iPayModel;
            handler.post(new Runnable() {//在子线程中发起支付，结果交回 mHandler 处理
                @Override
                public void run() {
                    // The blocking SDK call runs on the background looper, not on the caller's
                    // thread; true asks the SDK to show its loading UI.
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(payModel.charge, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Sending to mHandler hands the result back to the thread that created the
                    // service.
                    mHandler.sendMessage(msg);
                }
            });
        }else{
            throw new Exception("支付数据类型错误，请使用ALiPayModel");
        }
    }
}
