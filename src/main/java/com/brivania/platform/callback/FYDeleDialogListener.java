package com.brivania.platform.callback;

/**
 * Told by FYDelDialogs that deleting the saved-account row index was confirmed.
 */
public interface FYDeleDialogListener {

	void deleIndex(int index);
}
