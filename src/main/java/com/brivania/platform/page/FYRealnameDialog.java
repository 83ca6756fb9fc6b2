package com.brivania.platform.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shown when the real-name check is forced and the user tries to leave the real-name page: a
 * notice that verification is required, dismissed by its button.
 */
public class FYRealnameDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("根据国家规定，需完成实名认证后才能进入游戏")
				.setPositiveButton("确定", null)
				.create();
	}
}
