/*
 * Asks the ANT+ plugin for access to a heart-rate sensor, passing the inherited receivers and
 * keeping the returned handle in releaseHandle.
 */
package com.Evdaza.user.appli;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;

public class connection extends affichage_heart_speed
{

	@Override
	protected void requestAccessToPcc() {
		releaseHandle = AntPlusHeartRatePcc.requestAccess(this, this,base_IPluginAccessResultReceiver, base_IDeviceStateChangeReceiver);
	}
}
