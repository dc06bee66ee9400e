package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellavia.R;

import java.util.Locale;

/**
 * The app's dialogs: one loading dialog at a time, alerts with an accept button, confirmations.
 */
public final class DialogUtils {

	private static ProgressDialog loadingDialog = null;

	public static void showLoading(Context ctx) {
		if (loadingDialog == null)
			loadingDialog = ProgressDialog.show(ctx, "", ctx.getString(R.string.loading));
	}

	public static void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	/**
	 * Alert with one accept button; onOk may be null.
	 */
	public static void showAlert(Context ctx, int title, int message, Runnable onOk) {
		showConfirm(ctx, title, ctx.getString(message), R.string.accept, onOk, 0, null, 0);
	}

	/**
	 * Alert with one accept button. A null or empty message shows the title only.
	 */
	public static void showMessage(Context ctx, int title, String message, Runnable onOk) {
		showConfirm(ctx, title, message, R.string.accept, onOk, 0, null, 0);
	}

	public static void showNoNetwork(Context ctx) {
		showAlert(ctx, R.string.warning, R.string.networkErrorMsg, null);
	}

	public static void showNotice(Context ctx, String message, Runnable onOk) {
		showMessage(ctx, R.string.warning, message, onOk);
	}

	/**
	 * Up to three buttons; a button whose title is 0 is left out. The neutral button only closes
	 * the dialog.
	 */
	public static void showConfirm(Context ctx, int title, String message, int yesTitle, final Runnable yes,
			int noTitle, final Runnable no, int neutralTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setCancelable(false);
		if (message != null && message.length() > 0)
			builder.setMessage(message);
		if (yesTitle != 0) {
			builder.setPositiveButton(yesTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (yes != null)
						yes.run();
				}
			});
		}
		if (noTitle != 0) {
			builder.setNegativeButton(noTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (no != null)
						no.run();
				}
			});
		}
		if (neutralTitle != 0)
			builder.setNeutralButton(neutralTitle, null);
		builder.create().show();
	}

	/**
	 * True when the permission is granted; otherwise asks for it and returns false.
	 */
	public static boolean checkPermission(Context ctx, Activity activity, String permission) {
		if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
		return false;
	}

	/**
	 * The date text with its first letter in upper case ("lunes, 02 de ..." gives "Lunes, 02 de ...").
	 */
	public static String formatDateText(String text) {
		if (text.length() == 0)
			return text;
		Locale locale = new Locale("es", "ES");
		return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
	}
}
