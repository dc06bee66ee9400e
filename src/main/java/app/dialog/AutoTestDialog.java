package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ellavia.R;

public final class AutoTestDialog extends Dialog {
	public AutoTestDialog(Context context) {
		super(context, R.style.AppThemeDialog);
		setCancelable(false);
		setContentView(R.layout.auto_test_dialog);
		// Full width (-1, MATCH_PARENT) and height wrapping content (-2, WRAP_CONTENT).
		getWindow().setLayout(-1, -2);
	}
}
