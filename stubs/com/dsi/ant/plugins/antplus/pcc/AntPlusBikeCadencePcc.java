/*
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which no registry serves.
 * There is no ANT radio here: this plain stand-in holds only the members the app calls.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.app.Activity;
import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;

public class AntPlusBikeCadencePcc extends AntPluginPcc {

    public interface ICalculatedCadenceReceiver {
        void onNewCalculatedCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal calculatedCadence);
    }

    /** The receiver of the last subscription, where readings are given. */
    public ICalculatedCadenceReceiver calculatedCadenceReceiver;

    public static PccReleaseHandle<AntPlusBikeCadencePcc> requestAccess(Activity activity, Context context,
            IPluginAccessResultReceiver<AntPlusBikeCadencePcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver) {
        return requestAccess(new AntPlusBikeCadencePcc(), resultReceiver);
    }

    public void subscribeCalculatedCadenceEvent(ICalculatedCadenceReceiver receiver) {
        calculatedCadenceReceiver = receiver;
    }
}
