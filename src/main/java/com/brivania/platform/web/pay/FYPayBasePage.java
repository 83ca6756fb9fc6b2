package com.brivania.platform.web.pay;

import android.app.Fragment;
import android.content.Context;

import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.web.FYWebBasePage;

/**
 * Base of the pay pages: a web page (same bridge and loading as FYWebBasePage) that can open
 * another page in the web host's container "fragmentlayout", on the back stack.
 */
public abstract class FYPayBasePage extends FYWebBasePage {

    public FYPayBasePage(Context context) {
        super(context);
    }

    public void switchWebFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(FYReSourceUtil.getId(getActivity(), "fragmentlayout"), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
