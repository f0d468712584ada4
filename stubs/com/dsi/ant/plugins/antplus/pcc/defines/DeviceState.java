/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which no registry serves.
 * There is no ANT radio here: this plain stand-in holds only the members the app calls.
 */
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
    DEAD, CLOSED, SEARCHING, TRACKING, PROCESSING_REQUEST, UNRECOGNIZED
}
