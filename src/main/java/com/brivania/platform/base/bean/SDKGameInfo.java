package com.brivania.platform.base.bean;

/**
 * Game record for SDKAccount.recordGame.
 */
public class SDKGameInfo {
}
