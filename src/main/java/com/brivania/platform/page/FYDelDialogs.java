/*
 * Delete confirmation dialog that keeps one index. Pressing the delete button passes that index to
 * the listener's deleIndex and closes the dialog, while the cancel button only closes it. The
 * layout and buttons are found by resource name, and onClick resolves the same names to compare
 * ids.
 */
package com.brivania.platform.page;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.brivania.platform.callback.FYDeleDialogListener;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;

public class FYDelDialogs extends DialogFragment implements View.OnClickListener {

	private Button fylogindeleteok, fylogincancelok;
	private int index;
	private FYDeleDialogListener listener;
	private View view;

	public FYDelDialogs(int index) {
		this.index = index;
	}

	/**
	 * The index is handed back unchanged on confirm, so the caller decides what it refers to.
	 */
	public FYDelDialogs(int index, FYDeleDialogListener listener) {
		this.index = index;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fy_delete_dialog"), container, false);
		// 删除确认
		fylogindeleteok = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fylogindeleteok"));

		// 取消确认
		fylogincancelok = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fylogincancelok"));
		fylogindeleteok.setOnClickListener(this);
		fylogincancelok.setOnClickListener(this);
		// Outside taps do not dismiss the dialog; a choice must be made with a button.
		getDialog().setCanceledOnTouchOutside(false);
		// Removes the title bar so only the inflated layout shows, on a transparent window.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "fylogindeleteok")) {
			listener.deleIndex(index);
			dismiss();
		} else if (id == FYReSourceUtil.getId(getActivity(), "fylogincancelok")) {
			dismiss();
		}
	}
}
