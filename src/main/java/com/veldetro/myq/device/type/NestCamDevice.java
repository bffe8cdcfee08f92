/*
 * Camera device whose status comes from extras attributes and a push Alert. reset rebuilds the
 * zone list from the "zones" array in extras, sorted by name, and takes the streaming flag from
 * the current notifier's validity. The online check and the gateway id depend on the V5
 * preference: with V5 off, it reads "is_online" and uses "structure_id" as the gateway. The status
 * text is the product code of that gateway device, looked up by id.
 */
package com.veldetro.myq.device.type;

import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.activity.HomeTabsActivity;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.Device2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NestCamDevice extends Device2
{
    /**
     * Filled only through addZone during reset, and cleared at the start of each reset that has
     * extras. getZones returns this same list, not a copy.
     */
    private final List<Zone> zones;
    private Alert notifier;
    /**
     * Set from the Alert's validity in reset and setState, or directly through setStreaming. The
     * icon and status text read the "is_streaming" attribute instead, so they do not follow this
     * field.
     */
    private boolean streaming;

    public NestCamDevice()
    {
    	setVersion(13);
        zones = new ArrayList<>();
        // Sample zone; it is never added to the zone list
        Zone myZone = new Zone();
        myZone.setId("123");
        myZone.setName("My Zone");
        myZone.setActive(true);

    }

	/**
	 * Uses String.compareTo, so ordering is case-sensitive, with uppercase before lowercase. A
	 * null name throws.
	 */
	private static int compareZones(Zone item1, Zone item2)
	{
		return item1.getName().compareTo(item2.getName());
	}

    private boolean isStreaming()
    {
        boolean isStreaming = getBooleanAttribute("is_streaming", false);

        return isStreaming;
    }

    @Override
    public String getStatusText()
    {
    	// Returns an empty string when no device matches the gateway id, for example when
    	// structure_id is absent.
    	Device2 network = Device2.findDevice(getGatewayId());
	    if (network != null)
	    {
	        return network.getProductCode();
	    }
    	return "";
    }

    @StringRes
    @Override
    public int getRefreshInterval()
    {
        return R.string.Unknown;
    }

    @Override
    public String getLastUpdateString()
    {
        return extras.optString("updated_date", "");
    }

    @Override
    public boolean isOnline2()
    {
        boolean online;

        if (AppServices.getPreferences().isV5Enabled())
        {
            online = getBooleanAttribute("online", false);
        }
        else
        {
            online = getBooleanAttribute("is_online", false);
        }

        return online;
    }

    public Alert getNotifier()
    {
        // Created on first call with notify, valid and active set. After that, reset sees
        // streaming as true unless setState has replaced the notifier.
        if (notifier == null)
        {
            notifier = new Alert(this);
            notifier.setName("Nest Cam Notification");
            notifier.setNotify(true);
            notifier.setValid(true);
            notifier.setActive(true);
        }
        return notifier;
    }

    public boolean isStreamingNow()
    {
        return streaming;
    }

    public String getAppUrl()
    {
        return getAttribute("app_url", "nestmobile://cameras");
    }

    public List<Zone> getZones()
    {
        return zones;
    }

    @Override
    public String getAlternateStatusText(int state, long timestamp, boolean isDesired, HomeTabsActivity activity)
    {
        if (!isOnline2())
        {
            return activity.getString(R.string.Offline);
        }
        return activity.getString(isStreaming() ? R.string.On : R.string.Off);
    }

    @Override
    public String getErrorMessage(Context context)
    {
        return super.getAttribute("name", "Unknown");
    }

    @Override
    public void reset()
    {
        // Streaming starts false and takes the notifier's validity only if a notifier exists.
        streaming = false;

        if (notifier != null)
        {
            streaming = notifier.isValid();
        }

        if (extras != null)
        {
            try
            {
                // The list is cleared before parsing. If parsing fails partway, the zones read so
                // far stay and the rest are lost. A missing "zones" key throws from getJSONArray
                // and leaves the list empty.
                zones.clear();

                JSONArray zoneArry = extras.getJSONArray("zones");
                if (zoneArry != null && zoneArry.length() > 0)
                {
                    for (int pos = 0; pos < zoneArry.length(); pos++)
                    {
                        JSONObject jsonObject = zoneArry.getJSONObject(pos);
                        NestCamDevice.Zone device = new NestCamDevice.Zone();
                        device.setId(jsonObject.getString("id"));
                        device.setName(jsonObject.getString("name"));
                        addZone(device);
                    }
                    // Sorting happens only when at least one zone was read.
                    sortZones(zones);
                }
            } catch (JSONException e)
            {
                AppLogger.log(AppLogger.LogLevel.ERROR, "parse state failed" + Log.getStackTraceString(e));
            }
        }
    }

	public void addZone(final Zone item)
	{
		if (zones != null)
		{
			zones.add(item);
		}
	}

	public void setState(final Alert pushAlert)
	{
		notifier = pushAlert;
		// pushAlert must be non-null. Its validity becomes the streaming flag at once.
		streaming = pushAlert.isValid();
	}

	public void sortZones(final List<Zone> zones)
	{
		// Sorts the list that is passed in, in place; reset passes the zones field.
		Collections.sort(zones, (itemLeft, itemRight) -> compareZones(itemLeft, itemRight));
	}

	@Override
	@DrawableRes
	public int getIconResource(final boolean desired)
	{
		@DrawableRes int icon;

		if (!isOnline2())
		{
			icon = R.drawable.nestcam_offline;
		}
		else
		{
			icon = isStreaming() ? R.drawable.nestcam_on : R.drawable.nestcam_off;
		}

		return icon;
	}

	@Override
	public String getTimedStatus(int atState, long lastUpdateTime, boolean useDesiredState, HomeTabsActivity activity)
	{
		return "";
	}

	@Override
	public String getDescription(Context context)
	{
		return context.getString(R.string.Camera_ViewLiveFeed);
	}

	public void setStreaming(boolean streaming)
	{
		this.streaming = streaming;
	}

	public Zone findZoneByName(final String zoneName)
	{
		if (zones != null)
		{
			for (Zone zone : zones)
			{
				// Returns the first match in name order, or null when none matches. A zone with a
				// null name throws here.
				if (zone.getName().contentEquals(zoneName))
				{
					return zone;
				}
			}
		}
		return null;
	}

	public Zone findZoneById(String id)
	{
		if (zones != null)
		{
			for (Zone zone : zones)
			{
				if (zone.getId().contentEquals(id))
				{
					return zone;
				}
			}
		}
		return null;
	}

	public static class Zone
	{
		private String id;
		private String name;
		private boolean active;

		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public void setActive(final boolean active)
		{
			this.active = active;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public boolean isActive()
		{
			return active;
		}
	}

	@Override
	public String getGatewayId()
	{
		final String gateway;
		// With V5 off, the gateway is the "structure_id" attribute, which may be null. With V5 on,
		// Device2 decides.
		if (!AppServices.getPreferences().isV5Enabled())
		{
			gateway = getAttribute("structure_id", null);
		}
		else
		{
			gateway = super.getGatewayId();
		}
		return gateway;
	}
}
