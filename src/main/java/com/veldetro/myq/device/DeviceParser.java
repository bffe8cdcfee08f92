/*
 * Converts a cloud device-list JSON response into Device2 objects. Each entry of the Devices array
 * reuses the device already known under its ConnectServerDeviceId. A new subclass is built from
 * MyQDeviceTypeId only when no such device exists. Id, rank, serial, version and attributes are
 * then overwritten on whichever object is used.
 */
package com.veldetro.myq.device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.type.CommercialDoorDevice;
import com.veldetro.myq.device.type.GarageDoor;
import com.veldetro.myq.device.type.GarageDoorDevice;
import com.veldetro.myq.device.type.GarageDoorMonitor;
import com.veldetro.myq.device.type.GateDevice;
import com.veldetro.myq.device.type.GatewayDevice;
import com.veldetro.myq.device.type.LampDevice;
import com.veldetro.myq.device.type.NestCamDevice;
import com.veldetro.myq.device.type.NestHomeAway;
import com.veldetro.myq.device.type.NestThermostat;

public class DeviceParser {

    public Device2[] parseDevices(JSONObject response) throws JSONException {
        // A response without a Devices array yields an empty array rather than null.
        JSONArray deviceList = response.optJSONArray("Devices");
        if (deviceList == null) {
            return new Device2[0];
        }

        List<Device2> cloudDevices = new ArrayList<>();
        for (int ii = 0; ii < deviceList.length(); ii++) {
            // A non-object entry makes getJSONObject throw JSONException, which aborts the whole
            // parse and propagates to the caller.
            JSONObject rawDevice = deviceList.getJSONObject(ii);
            int deviceType = rawDevice.optInt("MyQDeviceTypeId");

            // A reused object is updated in place below, so every existing reference to it sees
            // the new values.
            Device2 device = Device2.findDevice(rawDevice.optString("ConnectServerDeviceId"));
            if ( device == null ) {
                // This mapping differs from Device2.create: 15 and 16 both give GatewayDevice,
                // while 14, 18 and 19 are not handled, so such an entry with no existing device is
                // logged and skipped.
                switch (deviceType) {
                    case 1:
                        device = new GatewayDevice();
                        break;
                    case 2:
                        device = new GarageDoorDevice();
                        break;
                    case 3:
                        device = new LampDevice();
                        break;
                    case 5:
                        device = new GateDevice();
                        break;
                    case 7:
                        device = new GarageDoorMonitor();
                        break;
                    case 9:
                        device = new CommercialDoorDevice();
                        break;
                    case 10:
                        device = new NestHomeAway();
                        break;
                    case 11:
                        device = new NestThermostat();
                        break;
                    case 13:
                        device = new NestCamDevice();
                        break;
                    case 15:
                        device = new GatewayDevice();
                        break;
                    case 16:
                        device = new GatewayDevice();
                        break;
                    case 17:
                        device = new GarageDoor();
                        break;
                    default:
                        AppLogger.log(AppLogger.LogLevel.ERROR, "Unexpected typeId");
                        break;
                }
            }

            if ( device != null ) {
                device.setDeviceId(rawDevice.optString("ConnectServerDeviceId"));
                // Rank holds the numeric MyQDeviceId, which DeviceRegistry.findDeviceByTypeId
                // matches against.
                device.setRank(rawDevice.optInt("MyQDeviceId"));
                device.setSerialNumber(rawDevice.optString("SerialNumber"));
                // Version is overwritten with the cloud type id even on a reused device, and its
                // attributes are replaced wholesale.
                device.setVersion(deviceType);
                device.setAttributesFromJson(rawDevice.optJSONArray("Attributes"));
                cloudDevices.add(device);
            }
        }

        return cloudDevices.toArray(new Device2[cloudDevices.size()]);
    }
}
