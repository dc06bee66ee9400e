/*
 * Builds a non-cancelable dialog showing the auto_test_dialog layout, spanning full window width
 * with height wrapping its content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.ellavia.R;

public final class AutoTestDialog extends Dialog {
	public AutoTestDialog(Context context) {
		super(context, R.style.AppThemeDialog);
		setCancelable(false);
		setContentView(R.layout.auto_test_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
