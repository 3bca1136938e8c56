// Stand-in for the Umeng Push SDK's agent (com.umeng.message.PushAgent): registering gives a device token and enables push, disable turns it off; deliver() hands a message to the app as the push service does.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private Context context;

    private String registrationId;

    private boolean enabled;

    private Class<? extends UmengMessageService> serviceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Registers the device (one token per install) and enables push. */
    public void register(IUmengRegisterCallback callback) {
        // The token is a random local UUID, given to the callback at once on this thread; the
        // Umeng SDK gets it from its server and calls back later.
        synchronized (this) {
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
            enabled = true;
        }
        if (callback != null) {
            callback.onSuccess(registrationId);
        }
    }

    /**
     * Never fails here, unlike the SDK, which asks its server.
     */
    public void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * What the push service does with a message for this device: while push is enabled, starts the
     * registered message service with the message JSON in the extra "body". Returns the intent, or
     * null when nothing was delivered (push disabled or no service registered).
     */
    public static Intent deliver(Context context, String messageJson) {
        PushAgent agent = getInstance(context);
        if (!agent.enabled || agent.serviceClass == null) {
            return null;
        }
        Intent intent = new Intent(agent.context, agent.serviceClass);
        intent.putExtra("body", messageJson);
        agent.context.startService(intent);
        return intent;
    }
}
