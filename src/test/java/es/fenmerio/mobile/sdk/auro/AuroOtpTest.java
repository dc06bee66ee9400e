package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import dialog.ShowCodeDialog;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AuroOtpTest extends AuroTestSupport {

    /**
     * The username that registerUser returns for the seed patient, set anew before each test.
     */
    private String ana;

    @Before
    public void user() {
        // The device is registered first and the user second, and each step waits for its recorded
        // event before the next call.
        registerDevice();
        ana = registerUser("BBAN800115001", "19800115");
    }

    @Test
    public void authorizeShowsTheLiveCodeAndSendsTheAnswerToAPendingRequest() {
        manager.authorize(ana);
        ShowCodeDialog dialog = dialog("show_code_dialog_fragment");
        await(() -> dialog.codeText.getText().toString().replace(" ", "").equals(server.auro.currentCode(ana, deviceUuid())));
        RecyclerView list = dialog.getDialog().findViewById(R.id.dialog_show_code_recycler_access_request);
        // the list takes its adapter a second time: it follows the requests all the same
        list.setAdapter(dialog.requestAdapter);

        // Approve and then deny run in the same open dialog, and each pass waits for exactly one
        // listed request, so the first answered request must leave the list.
        for (boolean approve : new boolean[]{true, false}) {
            // another device's challenge, pushed while the dialog shows and listed through its poll
            String tx = server.auro.triggerChallenge(ana, SERVICE, "web");
            manager.processRemoteMessage(pushOtp(tx), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
            // The listed item's username field carries the transaction id, which ties the row to
            // this challenge.
            await(() -> dialog.requestAdapter.getItemCount() == 1 && tx.equals(dialog.requestAdapter.items.get(0).username));
            // A view holder exists only once the list has laid out its first row.
            await(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView
                    .findViewById(approve ? R.id.item_access_request_button_approve : R.id.item_access_request_button_deny).performClick();
            // Element 1 of the state array is read after an approval and element 2 after a denial.
            await(() -> server.auro.transactionState(tx)[approve ? 1 : 2]);
        }

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must clear both the fragment and the thread that the manager keeps
        // for the shown code.
        await(() -> manager.showCodeFragment == null && manager.showCodeThread == null);
    }

    /**
     * The data of a push_otp message for Ana's user and that transaction; Map.of gives an
     * immutable map with no null values.
     */
    private Map<String, String> pushOtp(String tx) {
        return Map.of("auro_version", "1", "auro_type", "push_otp", "auro_otp_username", ana, "auro_otp_transaction", tx,
                "auro_title", "Acceso", "auro_body", "¿Es usted?");
    }

    @Test
    public void pushOtpNotificationActionsAnswerWithTheStoredCode() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        for (boolean approve : new boolean[]{true, false}) {
            String tx = server.auro.triggerChallenge(ana, SERVICE, "web");
            manager.processRemoteMessage(pushOtp(tx), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
            // Action 0 approves and action 1 denies, as the asserted titles show.
            Notification.Action action = notifications.getNotification(100003).actions[approve ? 0 : 1];
            assertEquals(approve ? "Aprobar" : "Denegar", action.title.toString());
            action.actionIntent.send();
            await(() -> server.auro.transactionState(tx)[approve ? 1 : 2]);
            // Answering the request also removes the notification.
            assertNull(notifications.getNotification(100003));
        }
    }

    @Test
    public void processRemoteMessagePostsPushAndPushOtpNotifications() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Map<String, String> push = Map.of("auro_version", "1", "auro_type", "push", "auro_title", "Aviso", "auro_body", "Cita confirmada");
        assertTrue(manager.isRemoteMessage(push));
        manager.processRemoteMessage(push, "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertEquals("Aviso", shadowOf(notifications.getNotification(100001)).getContentTitle());

        // This push_otp message has no transaction, and no notification with that id follows it.
        manager.processRemoteMessage(Map.of("auro_version", "1", "auro_type", "push_otp", "auro_otp_username", "1000000004",
                "auro_title", "Acceso", "auro_body", "¿Es usted?"), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertNull(notifications.getNotification(100003));
        manager.processRemoteMessage(pushOtp("tx"), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        assertEquals("¿Es usted?", shadowOf(notifications.getNotification(100003)).getContentText());
    }
}
