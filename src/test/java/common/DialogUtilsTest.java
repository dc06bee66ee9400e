package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ellavia.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void messageWithoutTextStillShowsAndAcceptRunsTheAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger runs = new AtomicInteger();
        DialogUtils.showMessage(activity, R.string.error, null, runs::incrementAndGet);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.accept), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmShowsTheGivenButtonsAndOnlyOneLoadingDialogAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger no = new AtomicInteger();
        DialogUtils.showConfirm(activity, R.string.warning, "¿Seguro?", R.string.yes, null, R.string.no, no::incrementAndGet, R.string.cancel);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cancel), confirm.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, no.get());

        DialogUtils.showLoading(activity);
        Dialog loading = ShadowDialog.getLatestDialog();
        DialogUtils.showLoading(activity);
        assertEquals(loading, ShadowDialog.getLatestDialog());
        DialogUtils.hideLoading();
        assertFalse(loading.isShowing());
        DialogUtils.hideLoading();
    }

    @Test
    public void dateTextStartsWithACapital() {
        assertEquals("Lunes, 03 de junio de 2024", DialogUtils.formatDateText("lunes, 03 de junio de 2024"));
        assertEquals("", DialogUtils.formatDateText(""));
    }
}
