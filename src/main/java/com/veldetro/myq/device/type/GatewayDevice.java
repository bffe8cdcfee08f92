/*
 * Network gateway device that always reports itself as controllable. It carries no door state keys
 * and no open or closed values, and it names itself "Hub" or "Gateway" depending on the V5
 * preference.
 */
package com.veldetro.myq.device.type;

import android.content.Context;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;

public class GatewayDevice extends Device2
{
	public GatewayDevice()
	{
		setDeviceType("ethernetgateway");
	}

    @Override
    public boolean isControllable()
    {
        return true;
    }

	public boolean isBootloadAbandoned()
	{
		boolean isAbandoned = getBooleanAttribute("pending_bootload_abandoned", false);

		return isAbandoned;
	}

	/**
	 * platform must be non-null here, because equals is called on it.
	 */
	public boolean isArrayentGateway()
	{
		return platform.equals("arrayent");
	}

    /**
     * Reachability is exactly the Device2 online check.
     */
    public boolean isReachable()
    {
        return isOnline2();
    }

    /**
     * Returns null for any state passed in, as getOpenStateValue does, and the state keys below
     * are empty strings.
     */
    @Override
    public String getClosedStateValue(int state)
    {
        return null;
    }

    @Override
    public String getErrorMessage(Context context)
    {
        return context.getString(AppServices.getPreferences().isV5Enabled() ? R.string.Hub : R.string.Gateway);
    }

    @Override
	public int getDefaultValue()
	{
		return -1;
	}

    @Override
    public String getOpenStateValue(int state)
    {
        return null;
    }

    @Override
    public String getDoorStateKey()
    {
        return "";
    }

    @Override
    public String getDesiredDoorStateKey()
    {
        return "";
    }
}
