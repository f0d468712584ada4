/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which no registry serves.
 * There is no ANT radio here: this plain stand-in holds only the members the app calls.
 */
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

public abstract class AntPluginPcc {

    public interface IPluginAccessResultReceiver<T extends AntPluginPcc> {
        void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
    }

    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState newDeviceState);
    }

    /**
     * Answers the result receiver on the main thread with SUCCESS, the new device and a tracking
     * state, unless the returned handle was closed first. Readings reach the device's subscribed
     * receivers from whoever stands in for the sensor.
     */
    protected static <T extends AntPluginPcc> PccReleaseHandle<T> requestAccess(final T device,
            final IPluginAccessResultReceiver<T> resultReceiver) {
        final PccReleaseHandle<T> handle = new PccReleaseHandle<T>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!handle.closed) {
                    resultReceiver.onResultReceived(device, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
                }
            }
        });
        return handle;
    }
}
