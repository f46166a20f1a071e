// Stand-in for the Getui push SDK's PushManager: records registrations and delivers payloads locally.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> intentServiceClass;
    private String clientId;
    private String alias;
    private int messageCount;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userService) {
        this.context = context.getApplicationContext();
        if (clientId == null) {
            // Getui's servers assign the client id; here it is a random dashless UUID, kept across
            // calls.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        this.context.startService(new Intent(this.context, userService));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.context = context.getApplicationContext();
        this.intentServiceClass = service;
    }

    public void bindAlias(Context context, String alias) {
        // Only stored; unlike Getui, no bind result reaches onReceiveCommandResult.
        this.alias = alias;
    }

    public void unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
    }

    // Entry point for a run: delivers a transmitted payload to the registered GTIntentService.
    public boolean deliverPayload(byte[] payload) {
        if (context == null || intentServiceClass == null) {
            return false;
        }
        messageCount++;
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        intent.putExtra(GTIntentService.EXTRA_TASK_ID, "task-" + messageCount);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg-" + messageCount);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        return context.startService(intent) != null;
    }
}
