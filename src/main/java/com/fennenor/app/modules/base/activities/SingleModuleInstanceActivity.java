/*
 * Closes other module screens when a new one opens, using a broadcast sent by each instance on
 * creation and on each new intent. Each instance takes a fresh id from a process-wide counter and
 * announces its class and id. On receipt, an instance ignores its own announcement. A home screen
 * finishes only when another instance of its own class announces, and any other screen finishes on
 * any foreign announcement. Creation also restarts navigation when either stored token is missing.
 */
package com.fennenor.app.modules.base.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennenor.app.activities.HeaderActivity;
import com.fennenor.app.activities.ModuleInteractionListener;
import com.fennenor.app.manager.NavigationManager;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class SingleModuleInstanceActivity extends HeaderActivity implements ModuleInteractionListener {

    private static final String TAG = "SingleModuleInstance";
    /**
     * Shared by all subclasses, so ids are unique within the process; ids start at 1 because the
     * first addAndGet returns 1.
     */
    private static AtomicInteger activityCounter = new AtomicInteger(0);


    private int mInstanceId = 0;
    private BroadcastReceiver moduleSwitchBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is assigned before the broadcast is sent, so the receiver can recognize this
        // instance's own announcement. Execution continues after the restart call, so the receiver
        // is still registered and the broadcast still sent.
        mInstanceId = activityCounter.addAndGet(1);
        if (!mPreferences.hasContainerToken() || !mPreferences.hasAuthToken()) {
            NavigationManager.restart(this);
        }

        moduleSwitchBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String activityClassName = intent.getStringExtra("activityClass");
                // A missing extra yields -1, which never equals an assigned id.
                int instanceId = intent.getIntExtra("activityId", -1);
                // The receiving screen itself: the context handed in may be its base context.
                String currentActivityClassName = SingleModuleInstanceActivity.this.getClass().getCanonicalName();

                // Example: a home instance with id 3 finishes on hearing its own class with id 5,
                // but stays open for another class. A non-home instance with id 4 finishes on
                // hearing anything except its own class with id 4.
                if(currentActivityClassName.equals(activityClassName) && instanceId == mInstanceId){
                    // Broadcast sent by this instance itself: ignore
                } else if(isHomeActivity()){
                    if(currentActivityClassName.equals(activityClassName) && instanceId != mInstanceId){
                        finish();
                    }
                } else {
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_MODULE_SWITCH");
        // Registered on this activity with registerReceiver and reached through sendBroadcast, not
        // the local broadcast manager used by the web view screen.
        registerReceiver(moduleSwitchBroadCastReceiver, intentFilter);

        sendActionModuleSwitched();
    }

    private void sendActionModuleSwitched() {
        Intent msgIntent = new Intent();
        msgIntent.putExtra("activityClass", getClass().getCanonicalName());
        msgIntent.putExtra("activityId", mInstanceId);
        msgIntent.setAction("com.package.ACTION_MODULE_SWITCH");
        sendBroadcast(msgIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A re-delivered intent takes a fresh id and announces again, so other open screens close,
        // while this instance still recognizes its own message.
        mInstanceId = activityCounter.addAndGet(1);
        sendActionModuleSwitched();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; the null check covers a destroy that happens before
        // onCreate registered the receiver.
        if(moduleSwitchBroadCastReceiver != null){
            unregisterReceiver(moduleSwitchBroadCastReceiver);
        }

        super.onDestroy();
    }
}
