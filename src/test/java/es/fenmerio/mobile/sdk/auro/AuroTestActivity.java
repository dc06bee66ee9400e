/*
 * Listens to AuroManager's answers in the SDK tests. onCreate, onResume and onPause pass the
 * activity's lifecycle on to AuroManager. Each listener callback turns its answer into one string
 * and appends it to events. AuroTestSupport.next waits for a new entry there and splits it on '|'.
 */
package es.fenmerio.mobile.sdk.auro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import es.fenmerio.mobile.sdk.auro.model.Field;

import java.util.ArrayList;
import java.util.List;

/** An activity that listens to every AuroManager answer and records it as "name|arg|arg...". */
public class AuroTestActivity extends AppCompatActivity implements AuroManager.OnRegisterDeviceListener,
        AuroManager.OnLoadFormUserListener, AuroManager.OnRegisterUserListener, AuroManager.OnUnregisterUserListener,
        AuroManager.OnCheckUserStatusListener, AuroManager.OnGetTokenListener {

    /**
     * Events are appended in callback order and are only read by the tests. fields keeps the list
     * from the latest form load or confirmation.
     */
    public final List<String> events = new ArrayList<>();
    public List<Field> fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because an AppCompatActivity needs an AppCompat
        // theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        AuroManager.getInstance().onCreateActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuroManager.getInstance().onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        // The manager is told of the pause before the activity's own onPause runs.
        AuroManager.getInstance().onPauseActivity();
        super.onPause();
    }

    /**
     * Joins the parts with '|' and puts no separator before the first part. For example,
     * ("status", 2, "ok", "u1", false) gives "status|2|ok|u1|false", and a null part shows as
     * "null".
     */
    private void record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(sb.length() == 0 ? "" : "|").append(p);
        }
        events.add(sb.toString());
    }

    @Override
    public void onResponseError(String action, String code, String message) {
        // Errors from every listener come here, with the action that failed.
        record("error", action, code, message);
    }

    @Override
    public void onRegisterDeviceSuccess() {
        record("device");
    }

    @Override
    public void onLoadFormUserSuccess(List<Field> fields) {
        this.fields = fields;
        // Only the number of fields goes into the event; the list itself stays in fields.
        record("form", fields.size());
    }

    @Override
    public void onRequestRegisterUserSuccess(String username) {
        record("request", username);
    }

    @Override
    public void onConfirmRegisterUserSuccess(List<Field> fields, String username) {
        this.fields = fields;
        record("confirm", username);
    }

    @Override
    public void onUnregisterUserSuccess(String username) {
        record("unregister", username);
    }

    @Override
    public void onCheckUserStatusSuccess(int call, String message, String username, boolean cancel) {
        record("status", call, message, username, cancel);
    }

    @Override
    public void onGetTokenSuccess(boolean approved, String token, String serviceUUID, String scope, String type, String username) {
        record("token", approved, token, serviceUUID, scope, type, username);
    }
}
