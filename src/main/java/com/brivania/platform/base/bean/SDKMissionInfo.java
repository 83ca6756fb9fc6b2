package com.brivania.platform.base.bean;

/**
 * Mission record for SDKAccount.recordMission.
 */
public class SDKMissionInfo {
}
