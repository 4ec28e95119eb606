/*
 * Wraps a ready-made Dialog in a DialogFragment so the fragment manager shows it, and forwards
 * cancellation to an optional listener. The dialog is supplied only through newInstance, which
 * must run before show.
 */
package app.availability;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
	private Dialog dialog = null;
	private OnCancelListener cancelListener = null;

	public static ErrorDialogFragment newInstance(Dialog dialog,
			OnCancelListener cancelListener) {
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		Preconditions.checkNotNull(dialog, "Cannot display null dialog");
		// Existing listeners on the dialog are cleared, so cancellation is reported only through
		// onCancel and cancelListener.
		dialog.setOnCancelListener(null);
		dialog.setOnDismissListener(null);
		fragment.dialog = dialog;
		if (cancelListener != null) {
			fragment.cancelListener = cancelListener;
		}
		return fragment;
	}

	@Override
	public void onCancel(
			DialogInterface dialog) {
		if (this.cancelListener != null) {
			this.cancelListener.onCancel(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog field is not saved in any Bundle, so a fragment recreated without newInstance
		// has none. Showing is then switched off instead of displaying null.
		if (this.dialog == null) {
			setShowsDialog(false);
		}
		return this.dialog;
	}

	@Override
	public void show(FragmentManager manager,
			String tag) {
		super.show(manager, tag);
	}
}
