/*
 * Process-wide client for a remote intelligent-association service reached through a bound Android
 * service. bindService starts an asynchronous bind; only after onServiceConnected stores the proxy
 * in the service field can the synchronous and asynchronous association calls reach it, and before
 * that they log and do nothing. Asynchronous results arrive on a binder thread and are relayed
 * through a main-looper Handler to the single stored callback. unbindService clears the proxy, so
 * bindService must run again before further requests.
 */
package com.hihonor.penkit.impl.aiadapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.hihonor.featurelayer.sharedfeature.note.aiadapter.IAiBaiduIntelligentOperator;

import velnefen.CorrectionCallback;
import velnefen.IntelligentService;

/**
 * 百度智能操作类
 *
 */
public class BaiduIntelligentOperatorImpl implements IAiBaiduIntelligentOperator {
    /**
     * Only one callback is held; each asynchronous request with a non-null callback replaces it,
     * so results of earlier requests still in flight go to the newest callback.
     */
    private IAiBaiduIntelligentOperator.IntelligentAssociationCallback resultCallback;

    private static volatile BaiduIntelligentOperatorImpl sInstance;
    private Context appContext;
    private IntelligentService service;

    private BaiduIntelligentOperatorImpl(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized BaiduIntelligentOperatorImpl
    getInstance(Context context) {
        // Only the first context passed in is used; later calls get the existing instance whatever
        // their argument.
        if (sInstance == null) {
            synchronized (BaiduIntelligentOperatorImpl.class) {//线程安全
                if (sInstance == null) {
                    sInstance = new BaiduIntelligentOperatorImpl(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 绑定服务的连接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaiduIntelligentOperatorImpl.this.service = IntelligentService.IntelligentServiceStub.asInterface(service);
            if (BaiduIntelligentOperatorImpl.this.service != null) {
                try {
                    // 注册回调
                    BaiduIntelligentOperatorImpl.this.service.registerCallback(service);
                    // After registering, a fixed sample request is sent at once and its result is
                    // only logged, never passed to a callback.
                    String Goedres = BaiduIntelligentOperatorImpl.this.service.performIntelligentAssociation("helle, Jack, 听说xīngyuè发布的新款shouji不错，真让\u2f08迫不急待, Goed", 3, 1, 5);
                    Log.i("IntelligentServiceBinder", "xyz:onServiceConnected performIntelligentAssociation, input=helle, Jack, 听说xīngyuè发布的新款shouji不错，真让\u2f08迫不急待, Goedres=" + Goedres);
                } catch (RemoteException e) {
                    Log.e("IntelligentServiceBinder", "xyz:onServiceConnected exception = " + e.getMessage());
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("IntelligentServiceBinder", "xyz:onServiceDisconnected 失败");
            // Clearing the proxy makes later requests report that the service is not connected and
            // lets bindService issue a new bind.
            BaiduIntelligentOperatorImpl.this.service = null;
        }

    };

    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, the code used for asynchronous results, is handled; msg.obj carries the
            // result string.
            if (msg.what == 1) {
                String result = (String) msg.obj;
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        }
    };

    @Override
    public void bindService() {
        // A non-null proxy means a connection is already live, so no second bind is made.
        if (service != null) {
            Log.i("IntelligentServiceBinder","xyz:bindService 已经绑定过了");
            return;
        }
        //百度输入法service
        Intent serviceIntent = new Intent("com.baidu.input.honor.INTELLIGENT_SERVICE_ACTION");
        serviceIntent.setPackage("com.baidu.input_hihonor");
        try {

            // BIND_AUTO_CREATE starts the service if needed; the connection callback comes later
            // on the main thread, so requests made right after this call still see no service.
            appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.i("IntelligentServiceBinder","xyz:bindService context.bindService 已发起");
        } catch (SecurityException e) {
            Log.e("IntelligentServiceBinder", "xyz:Failed to bind to service: " + e.getMessage());
        }
    }

    @Override
    public void performAsyncIntelligentAssociation(String input, int source, long screenType, int associateType, IAiBaiduIntelligentOperator.IntelligentAssociationCallback callback) {
        if (callback != null) {
            // A null callback keeps the previous one rather than clearing it.
            resultCallback = callback;
        }
        if (service != null) {
            try {
                Log.e("IntelligentServiceBinder", "xyz: 异步performAsyncIntelligentAssociation,input=" + input + ",requestid=" + screenType);
                service.startAssociation(input, source, screenType, associateType, new CorrectionCallback.CorrectionCallbackStub() {
                    @Override
                    public void onResult(String stringResult) {
                        // 将结果传回主线程
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = stringResult;
                        // onResult runs on a binder thread, so the result is posted to
                        // resultHandler, which calls the stored callback on the main looper.
                        resultHandler.sendMessage(msg);
                    }
                });
            } catch (Exception e) {
                // Any failure, including RemoteException, is only logged; the callback receives
                // nothing for this request.
                Log.e("IntelligentServiceBinder", "Error calling service method: " + e.getMessage());
            }
        } else {
            Log.e("IntelligentServiceBinder", "Service is not connected");
        }
    }

    @Override
    public String performIntelligentAssociation(String input, int source, long screenType, int associateType) {
        if (service != null) {
            try {
                Log.e("IntelligentServiceBinder", "xyz: 同步performIntelligentAssociationJson,input=" + input + ",requestid=" + screenType);
                String stringResult = service.performIntelligentAssociation(input, source, screenType, associateType);
                return stringResult;
            } catch (Exception e) {
                Log.e("IntelligentServiceBinder", "Error calling service method: " + e.getMessage());
            }
        } else {
            Log.e("IntelligentServiceBinder", "Service is not connected");
        }
        // Null comes back both when not connected and when the call throws, so a caller cannot
        // tell these apart from a null result from the service.
        return null;
    }

    @Override
    public void unbindService() {
        if (service != null) {
            appContext.unbindService(serviceConnection);
            service = null;
        }
    }
}
