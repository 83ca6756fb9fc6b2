/*
 * Stand-in for the customer-service SDK's bridge callback: an answer for the game side.
 */
package com.brivania.service;

public interface FYServiceBridgeCallback {
    void callback(String funcName, String infoJson);
}
