package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.brivania.platform.help.FYReSourceUtil;

/**
 * Base of the user-centre pages: moves to another page inside the user-centre container
 * "userfragmentlayout", keeping this one on the back stack.
 */
public class FYUserBaseCenter extends Fragment {

	public void switchFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(
				FYReSourceUtil.getId(getActivity(), "userfragmentlayout"),
				fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}
}
