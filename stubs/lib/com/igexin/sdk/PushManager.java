// Plain stand-in for Getui's PushManager (push service, not served by any registry): registering the app's
// GTIntentService hands it a client id on the main looper; afterwards it gets only the payloads a test passes to deliver().
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public void registerPushIntentService(final Context context, Class<? extends GTIntentService> service) {
        serviceClass = service;
        final String clientId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                newService().onReceiveClientId(context.getApplicationContext(), clientId);
            }
        });
    }

    /** For tests: a transmitted message (透传) for the registered service. */
    public void deliver(Context context, byte[] payload) {
        newService().onReceiveMessageData(context.getApplicationContext(), new GTTransmitMessage(payload));
    }

    private GTIntentService newService() {
        try {
            return serviceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
