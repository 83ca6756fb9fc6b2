package com.brivania.platform.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.page.FYRealNameView;
import com.brivania.platform.page.FYUserCenter;
import com.brivania.platform.page.FYUserVistorReigsterView;
import com.brivania.platform.page.FYUsercentervistor;
import com.brivania.platform.page.FYWelcomeView;
import com.brivania.platform.page.FastAutoLoginView;
import com.brivania.platform.page.FySwitchAccountView;

/**
 * Host of the native SDK pages, started by FYNativePageActivityManage. It holds one container,
 * "starslayout" for the login pages or "userfragmentlayout" for the user centre, and shows the
 * named page in it without a back-stack entry. Pages go back with popBackStack() and close with
 * finish(); the Back key pops the back stack, else finishes.
 */
public class FYPageActivity extends Activity {

    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_USER_CENTER = "isUserCenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isUserCenter = getIntent().getBooleanExtra(EXTRA_USER_CENTER, false);
        int containerId = FYReSourceUtil.getId(this,
                isUserCenter ? "userfragmentlayout" : "starslayout");
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);

        if (savedInstanceState == null) {
            Fragment page = createPage(getIntent().getStringExtra(EXTRA_PAGE),
                    getIntent().getStringExtra(EXTRA_USERNAME));
            if (page == null) {
                finish();
                return;
            }
            getFragmentManager().beginTransaction().replace(containerId, page).commit();
        }
    }

    private Fragment createPage(String page, String username) {
        if ("FYFastLogin".equals(page)) {
            return new FastAutoLoginView();
        } else if ("FYWelcomeView".equals(page)) {
            return new FYWelcomeView();
        } else if ("MFYWelcomeView".equals(page)) {
            return new FYWelcomeView(username);
        } else if ("FYSwitchAccount".equals(page)) {
            return new FySwitchAccountView();
        } else if ("FYUserCenter".equals(page)) {
            return new FYUserCenter();
        } else if ("FYVistorUserCenter".equals(page)) {
            return new FYUsercentervistor();
        } else if ("FYRename".equals(page)) {
            return new FYRealNameView();
        } else if ("FYVistorBindUser".equals(page)) {
            return new FYUserVistorReigsterView();
        }
        return null;
    }
}
