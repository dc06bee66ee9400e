/*
 * Entry screen that registers the device with AuroManager before routing the user onward. Each
 * resume forwards lifecycle events to AuroManager and, after 2000 ms on the main thread, fetches
 * the Firebase push token and passes it, or null on failure, to registerDevice. Success, and every
 * error dialog's positive button, lead to onRegisterDeviceSuccess, which opens DrawerActivity when
 * the legal flag is stored and LegalWarningActivity otherwise, then finishes.
 */
package com.ellavia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ellavia.R;
import com.google.firebase.messaging.FirebaseMessaging;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import base.BaseActivity;
import common.DialogUtils;

public class SplashScreenActivity extends BaseActivity implements AuroManager.OnRegisterDeviceListener {

    public static final int DEFAULT_ERROR_CODE = 0;
    public SplashScreenActivity activity;
    /**
     * Bound to the main looper, so the delayed task runs on the UI thread and onPause can remove
     * it from the same queue.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onRegisterDeviceSuccess() {
        boolean legalWarning;
        Intent intent = null;
        // Defaults to false, so a first launch or cleared data always goes through the legal
        // warning.
        legalWarning = activity.getSharedPreferences("LegalWarningPrefs",MODE_PRIVATE).getBoolean("legalWarning",false);

        if (legalWarning) {
            intent = new Intent(this, DrawerActivity.class);
        } else {
            intent = new Intent(this, LegalWarningActivity.class);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        AuroManager.getInstance().onCreateActivity(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AuroManager.getInstance().onResumeActivity(this);

        // Posted on every resume, so returning to this screen schedules another registration.
        // onPause removes one still waiting.
        handler.postDelayed(() -> {
            try {
                FirebaseMessaging messaging;
                synchronized (FirebaseMessaging.class) {
                    messaging = FirebaseMessaging.getInstance();
                }
                Task<String> task = messaging.getToken();
                task.addOnCompleteListener(completedTask -> {
                    try {
                        // A failed or empty token result still registers the device, with
                        // push_token mapped to null.
                        String pushToken = null;
                        if (completedTask.isSuccessful()) {
                            if (completedTask.getResult() != null) {
                                pushToken = completedTask.getResult();
                            } else {
                                Log.w("SplashScreenActivity", "El Push token es nulo");
                            }
                        } else {
                            // Falls back to the word Error as the log text when the task carries
                            // no exception.
                            Log.w("SplashScreenActivity", completedTask.getException() != null ? completedTask.getException().getMessage() : "Error", completedTask.getException());
                        }

                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("push_token", pushToken);

                        AuroManager.getInstance().registerDevice(attributes);
                    } catch (Exception e) {
                        Log.e("SplashScreenActivity", e.getMessage(), e);
                        onResponseError("register_device", null, getString(R.string.networkErrorMsg));
                    }
                });
            } catch (Exception e) {
                Log.e("SplashScreenActivity", e.getMessage(), e);
                onResponseError("register_device", null, getString(R.string.networkErrorMsg));
            }
        }, 2000);

    }

    @Override
    public final void onResponseError(String reqType, String errorMsgKey, String errorMsg) {
        String message;
        Runnable onPositiveButtonEvent;

        if ("no_network_connection".equals(reqType)) {
            message = getString(R.string.networkErrorMsg);
            onPositiveButtonEvent = this::onRegisterDeviceSuccess;

        } else if ("register_device".equals(reqType)) {
            message = errorMsg;
            onPositiveButtonEvent = this::onRegisterDeviceSuccess;

        } else {
            message = getString(R.string.networkErrorMsg);
            onPositiveButtonEvent = this::onRegisterDeviceSuccess;

        }

        DialogUtils.showMessage(this, R.string.warning, message, onPositiveButtonEvent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with onResumeActivity and the delayed registration in onResume.
        AuroManager.getInstance().onPauseActivity();
        // Passing null clears all callbacks and messages; a token request already started is not
        // cancelled and may still call registerDevice after pause.
        handler.removeCallbacksAndMessages(null);
    }
}
