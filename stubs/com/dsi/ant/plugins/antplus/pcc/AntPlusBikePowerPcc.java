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

public class AntPlusBikePowerPcc extends AntPluginPcc {

    public enum DataSource { POWER_ONLY_DATA, WHEEL_TORQUE_DATA, CRANK_TORQUE_DATA, INVALID }

    public interface ICalculatedPowerReceiver {
        void onNewCalculatedPower(long estTimestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource,
                BigDecimal calculatedPower);
    }

    public interface IInstantaneousCadenceReceiver {
        void onNewInstantaneousCadence(long estTimestamp, EnumSet<EventFlag> eventFlags, DataSource dataSource,
                int instantaneousCadence);
    }

    /** Receives the wheel speed computed with the given wheel circumference in metres. */
    public abstract static class CalculatedWheelSpeedReceiver {
        public final BigDecimal wheelCircumference;

        public CalculatedWheelSpeedReceiver(BigDecimal wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public abstract void onNewCalculatedWheelSpeed(long estTimestamp, EnumSet<EventFlag> eventFlags,
                DataSource dataSource, BigDecimal calculatedWheelSpeed);
    }

    /** Receives the wheel distance computed with the given wheel circumference in metres. */
    public abstract static class CalculatedWheelDistanceReceiver {
        public final BigDecimal wheelCircumference;

        public CalculatedWheelDistanceReceiver(BigDecimal wheelCircumference) {
            this.wheelCircumference = wheelCircumference;
        }

        public abstract void onNewCalculatedWheelDistance(long estTimestamp, EnumSet<EventFlag> eventFlags,
                DataSource dataSource, BigDecimal calculatedWheelDistance);
    }

    /** The receivers of the last subscriptions, where readings are given. */
    public ICalculatedPowerReceiver calculatedPowerReceiver;
    public CalculatedWheelSpeedReceiver calculatedWheelSpeedReceiver;
    public CalculatedWheelDistanceReceiver calculatedWheelDistanceReceiver;
    public IInstantaneousCadenceReceiver instantaneousCadenceReceiver;

    /**
     * This stub ignores activity, context and stateReceiver and creates the instance itself. In
     * the ANT+ plugin library, these are used to search for and connect to a device through the
     * plugin service and to report device state changes.
     */
    public static PccReleaseHandle<AntPlusBikePowerPcc> requestAccess(Activity activity, Context context,
            IPluginAccessResultReceiver<AntPlusBikePowerPcc> resultReceiver,
            IDeviceStateChangeReceiver stateReceiver) {
        return requestAccess(new AntPlusBikePowerPcc(), resultReceiver);
    }

    /**
     * Only stores the receiver in a public field, where a caller must invoke it; the library
     * itself calls subscribed receivers as radio data arrives.
     */
    public void subscribeCalculatedPowerEvent(ICalculatedPowerReceiver receiver) {
        calculatedPowerReceiver = receiver;
    }

    public void subscribeCalculatedWheelSpeedEvent(CalculatedWheelSpeedReceiver receiver) {
        calculatedWheelSpeedReceiver = receiver;
    }

    public void subscribeCalculatedWheelDistanceEvent(CalculatedWheelDistanceReceiver receiver) {
        calculatedWheelDistanceReceiver = receiver;
    }

    public void subscribeInstantaneousCadenceEvent(IInstantaneousCadenceReceiver receiver) {
        instantaneousCadenceReceiver = receiver;
    }
}
