/*
 * Four player strings, pid, sid, level and pname, that SDKBase.dataInfo fills from bridge JSON and
 * dataMap copies, one per key, into each statistics event.
 */
package com.brivania.platform.base.bean;

/**
 * Player values for the statistics calls (enterGame, createRole, updateRole, ...).
 */
public class SDKDataInfo {

    /**
     * Each field starts as "", so a value never set reaches the statistics map as "" and not null;
     * setters store null if given null.
     */
    private String pid = "";
    private String sid = "";
    private String level = "";
    private String pname = "";

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }
}
