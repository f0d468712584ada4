/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which no registry serves.
 * There is no ANT radio here: this plain stand-in holds only the members the app calls.
 */
package com.dsi.ant.plugins.antplus.pccbase;

/** Handle of one access request: close() releases it, and an answer not yet given is dropped. */
public class PccReleaseHandle<T extends AntPluginPcc> {
    boolean closed;

    public void close() {
        closed = true;
    }
}
