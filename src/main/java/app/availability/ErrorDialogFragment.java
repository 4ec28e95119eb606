package app.availability;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;

import androidx.fragment.app.c_2;
import androidx.fragment.app.i;
import com.google.android.gms.common.internal.r;

public class ErrorDialogFragment extends c_2 {
	private Dialog dialog = null;
	private OnCancelListener cancelListener = null;

	public static ErrorDialogFragment newInstance(Dialog dialog,
			OnCancelListener cancelListener) {
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		// The dialog's own cancel and dismiss listeners are cleared before the fragment takes
		// ownership of it.
		r.k(dialog, "Cannot display null dialog");
		((Dialog) dialog).setOnCancelListener(null);
		((Dialog) dialog).setOnDismissListener(null);
		fragment.dialog = ((Dialog) dialog);
		// A null listener leaves the field null, so onCancel does nothing.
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
	public Dialog u1(Bundle savedInstanceState) {
		// A fragment rebuilt by the framework starts with dialog null, because the field is not
		// saved in any Bundle.
		if (this.dialog == null) {
			v1(false);
		}
		return this.dialog;
	}

	@Override
	public void x1(i manager,
			String tag) {
		super.x1(manager, tag);
	}
}
