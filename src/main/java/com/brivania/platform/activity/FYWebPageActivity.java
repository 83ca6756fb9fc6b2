package com.brivania.platform.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.brivania.platform.control.FYWebPageActivityManage;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.web.FYPProtocolPage;
import com.brivania.platform.web.FYPServicePage;
import com.brivania.platform.web.pay.FYPayPage;

/**
 * Host of the web pages (terms pages, pay page), started by FYWebPageActivityManage. It holds one
 * container, "fragmentlayout", where FYPayBasePage.switchWebFragment also puts its pages, and
 * shows the named page in it without a back-stack entry. The pages close with finish().
 */
public class FYWebPageActivity extends Activity {

    public static final String EXTRA_PAGE = "page";
    public static final String PAGE_PAY = "FYPayPage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int containerId = FYReSourceUtil.getId(this, "fragmentlayout");
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);

        if (savedInstanceState == null) {
            Fragment page = createPage(getIntent().getStringExtra(EXTRA_PAGE));
            if (page == null) {
                finish();
                return;
            }
            getFragmentManager().beginTransaction().replace(containerId, page).commit();
        }
    }

    private Fragment createPage(String page) {
        if ("FYPricyPage".equals(page)) {
            return new FYPProtocolPage(this);
        } else if ("FYPSerivceProtol".equals(page)) {
            return new FYPServicePage(this);
        } else if (PAGE_PAY.equals(page)) {
            return new FYPayPage(this, FYWebPageActivityManage.getPayInfo());
        }
        return null;
    }
}
