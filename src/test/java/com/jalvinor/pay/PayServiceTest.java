/*
 * Robolectric tests drive both payment services through the shared IPayService contract and record
 * each listener callback as text in heard, so each test compares a single string. The Alipay tests
 * either make a real pay call and poll the main Looper until an answer arrives, or push a result
 * map straight into the service's private handler by reflection. The WeChat test installs a fake
 * WeChat package so the request can be launched, then checks the started intent's extras. The last
 * test checks that each service rejects the other's model and null with a fixed message.
 */
package com.jalvinor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalvinor.pay.ali.ALiPayModel;
import com.jalvinor.pay.ali.ALiPayService;
import com.jalvinor.pay.wechat.WeChatPayModel;
import com.jalvinor.pay.wechat.WeChatPayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {
    /**
     * Holds callbacks in arrival order as "success;" or "fail:<msg>;", so an empty string means no
     * callback arrived.
     */
    private final StringBuilder heard = new StringBuilder();
    private final IPayResultListener listener = new IPayResultListener() {
        @Override
        public void onSuccess() {
            heard.append("success;");
        }

        @Override
        public void onFail(String msg) {
            heard.append("fail:").append(msg).append(';');
        }
    };
    /**
     * A fully set-up activity that is passed to every pay call and is the one WeChat is launched
     * from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void alipayPaysThroughTheSdkAndReportsItsAnswer() throws Exception {
        ALiPayService service = new ALiPayService();
        service.addPayResultListener(listener);
        service.pay(new ALiPayModel("app_id=1&biz_content={}&sign=x"), activity);
        // the SDK answers on the pay thread; the result comes back on this thread's Looper
        for (long end = System.currentTimeMillis() + 30000; heard.length() == 0 && System.currentTimeMillis() < end; ) {
            // Sleeping gives the pay thread time to work, and idling the main Looper runs whatever
            // it posted; the loop stops once heard is non-empty or 30 seconds pass.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fail:支付失败;", heard.toString());
    }

    /** Hands a payV2 result straight to the service's result handler, as its pay thread does. */
    private static void deliver(ALiPayService service, Map<String, String> result) throws Exception {
        // The private field name mHandler is looked up by reflection, so renaming it in
        // ALiPayService breaks these tests.
        Field field = ALiPayService.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((Handler) field.get(service)).obtainMessage(1, result).sendToTarget();
        // Runs the queued message on the main Looper, so its callback is recorded before deliver
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alipayResultStatusDecidesTheAnswer() throws Exception {
        ALiPayService service = new ALiPayService();
        service.addPayResultListener(listener);
        // A resultStatus of 9000 gives onSuccess, while the next map, which has no resultStatus,
        // gives the failure callback.
        deliver(service, Collections.singletonMap("resultStatus", "9000"));
        deliver(service, Collections.singletonMap("result", "{}"));
        assertEquals("success;fail:支付失败;", heard.toString());
    }

    @Test
    public void alipayResultAfterTheListenerIsRemovedIsDropped() throws Exception {
        ALiPayService service = new ALiPayService();
        service.addPayResultListener(listener);
        // With the listener removed, the later 9000 result must produce no callback at all.
        service.removePayResultListener();
        deliver(service, Collections.singletonMap("resultStatus", "9000"));
        assertEquals("", heard.toString());
    }

    @Test
    public void weChatHandsTheRequestToWeChat() throws Exception {
        // A fake WeChat package carrying the pay entry metadata is installed, so the request has
        // an app to start.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        WeChatPayService service = WeChatPayService.getInstance();
        // getInstance must hand back the same object on every call.
        assertSame(service, WeChatPayService.getInstance());
        service.pay(new WeChatPayModel("wxapp", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig", "extra"), activity);

        // The request shows up as the next activity started from the test activity, and it targets
        // the WeChat package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // Each model constructor argument, in order, must appear as a string extra named
        // _wxapi_payreq_ plus its field name.
        String[] fields = {"appid", "partnerid", "prepayid", "packagevalue", "noncestr", "timestamp", "sign", "extdata"};
        String[] values = {"wxapp", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig", "extra"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], intent.getStringExtra("_wxapi_payreq_" + fields[i]));
        }
        assertEquals("wxapp", service.getAppid());
    }

    @Test
    public void eachServiceRefusesAnotherModelOrNull() {
        IPayService[] services = {new ALiPayService(), WeChatPayService.getInstance()};
        IPayModel[] wrong = {new WeChatPayModel(null, null, null, null, null, null, null, null), new ALiPayModel("")};
        String[] messages = {"支付数据类型错误，请使用ALiPayModel", "支付数据类型错误，请使用WeChatPayModel"};
        // Index i pairs a service with the other service's model. Each service is tried with that
        // model and with null, and both calls must throw with that service's message.
        for (int i = 0; i < services.length; i++) {
            for (IPayModel model : new IPayModel[]{wrong[i], null}) {
                try {
                    services[i].pay(model, activity);
                    // fail throws AssertionError, which the Exception catch does not intercept, so
                    // a pay call that returns normally fails the test.
                    fail("no exception for " + model);
                } catch (Exception e) {
                    assertEquals(messages[i], e.getMessage());
                }
            }
        }
    }
}
