// Plain stand-in for Getui's PushManager (push service, not served by any registry): registering the app's
// GTIntentService starts it with a client id; afterwards it delivers only the payloads a test hands to deliver().
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        serviceClass = service;
        context.startService(new Intent(context, service).putExtra(GTIntentService.CLIENT_ID, UUID.randomUUID().toString().replace("-", "")));
    }

    /** For tests: a transmitted message (透传) for the registered service. */
    public void deliver(Context context, byte[] payload) {
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.PAYLOAD, payload));
    }
}
