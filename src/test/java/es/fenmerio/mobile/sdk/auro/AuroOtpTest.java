package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.elmelia.PollTransactionCallback;
import app.elmelia.task.CreatePoolTransactionValidateTask;
import body.OtpBody;
import dialog.ShowCodeDialog;
import es.fenmerio.mobile.sdk.auro.model.Otp;
import java.util.Map;
import net.ApiCall;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import request.TransactionRequest;

@RunWith(RobolectricTestRunner.class)
public class AuroOtpTest extends AuroTestSupport {

    private String ana;

    @Before
    public void user() {
        registerDevice();
        ana = registerUser("BBAN800115001", "19800115");
    }

    @Test
    public void authorizeShowsTheLiveCodeAndSendsTheAnswerToAPendingRequest() {
        manager.authorize(ana);
        ShowCodeDialog dialog = dialog("show_code_dialog_fragment");
        await(() -> dialog.codeText.getText().toString().replace(" ", "").equals(server.auro.currentCode(ana, deviceUuid())));

        for (boolean approve : new boolean[]{true, false}) {
            // another device's challenge, listed through the SDK's own poll of that transaction
            String tx = server.auro.triggerChallenge(ana, SERVICE, "web");
            Otp otp = new Otp();
            otp.setTransaction(tx);
            TransactionRequest request = new TransactionRequest();
            request.body = new OtpBody(otp);
            manager.transactionStatusCall = new ApiCall<>(new CreatePoolTransactionValidateTask(), request, new PollTransactionCallback(manager));
            await(() -> dialog.requestAdapter.getItemCount() == 1 && tx.equals(dialog.requestAdapter.items.get(0).username));
            RecyclerView list = dialog.getDialog().findViewById(R.id.dialog_show_code_recycler_access_request);
            await(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(approve ? R.id.item_access_request_button_approve : R.id.item_access_request_button_deny).performClick();
            await(() -> server.auro.transactionState(tx)[approve ? 1 : 2]);
        }

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> manager.showCodeFragment == null && manager.showCodeThread == null);
    }

    @Test
    public void validateOtpBroadcastAnswersWithTheStoredCode() {
        String tx = server.auro.triggerChallenge(ana, SERVICE, "web");
        Intent intent = new Intent("es.fenmerio.mobile.sdk.auro.intent.action.VALIDATE_OTP");
        intent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_TRANSACTION", tx);
        intent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_USERNAME", ana);
        intent.putExtra("es.fenmerio.mobile.sdk.auro.intent.extra.OTP_APPROVE", true);
        activity.sendBroadcast(intent);
        await(() -> server.auro.transactionState(tx)[1]);
    }

    @Test
    public void processRemoteMessagePostsPushAndPushOtpNotifications() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Map<String, String> push = Map.of("auro_version", "1", "auro_type", "push", "auro_title", "Aviso", "auro_body", "Cita confirmada");
        assertTrue(manager.isRemoteMessage(push));
        manager.processRemoteMessage(push, "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertEquals("Aviso", shadowOf(notifications.getNotification(100001)).getContentTitle());

        manager.processRemoteMessage(Map.of("auro_version", "1", "auro_type", "push_otp", "auro_otp_username", "1000000004",
                "auro_title", "Acceso", "auro_body", "¿Es usted?"), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertNull(notifications.getNotification(100002));
        manager.processRemoteMessage(Map.of("auro_version", "1", "auro_type", "push_otp", "auro_otp_username", ana,
                "auro_title", "Acceso", "auro_body", "¿Es usted?"), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertEquals("¿Es usted?", shadowOf(notifications.getNotification(100002)).getContentText());
    }
}
