package com.brivania.platform.control;

/**
 * Result of the last QQ bind or unbind ("qqBindSuccess", "UnqqBindSuccess", "qqBindSuccessOK",
 * "UnqqBindSuccessOK"), read by the third-party binding page when it resumes.
 */
public class FYQqControl {

    private static FYQqControl instance;

    private String qqaction = "action";

    private FYQqControl() {
    }

    public static FYQqControl getInstance() {
        if (instance == null) {
            instance = new FYQqControl();
        }
        return instance;
    }

    public String getQqaction() {
        return qqaction;
    }

    public void setQqaction(String qqaction) {
        this.qqaction = qqaction;
    }
}
