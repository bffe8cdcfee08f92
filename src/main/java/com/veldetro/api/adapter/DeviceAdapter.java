/*
 * Builds a Device from a JSON object: Gson first fills the fields it can map, then parseDevice
 * sets the type, a version number chosen from the lowercased device_type, ids, platform, name, the
 * raw state object as extras and the parent gateway. Any exception in that step is logged at debug
 * level and the partly filled device is still returned, so callers may receive a Device with only
 * some of these fields set.
 */
package com.veldetro.api.adapter;

import android.text.TextUtils;

import com.veldetro.api.client2.Logger;
import com.veldetro.api.device.Device;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONObject;

public class DeviceAdapter implements JsonDeserializer<Device> {

    /**
     * Plain Gson without this deserializer, so fromJson here does not recurse back into
     * deserialize.
     */
    private final Gson gson = new Gson();
    private Logger logger;

    public DeviceAdapter(Logger logger) {
        super();
        this.logger = logger;
    }

    private Device parseDevice(JsonObject jsonObject) {
        Device device = gson.fromJson(jsonObject, Device.class);

        try {
            // Lowercased with Locale.US so the switch matches regardless of input case and device
            // locale; a missing device_type throws into the catch and skips every setter below.
            String type = jsonObject.get("device_type").getAsString().toLowerCase(Locale.US);
            device.setDeviceType(type);
            String gatewayId = null;

            // Maps the type to a version number; an unknown type leaves the version as Gson set it
            // and only logs a debug line.
            switch (type) {
                case "ethernetgateway":
                case "hub":
                    device.setVersion(1);
                    break;
                case "wifigdogateway":
                    device.setVersion(1);
                    device.setVersion(15);
                    break;

                case "wifigaragedooropener":
                    device.setVersion(17);
                    break;
                case "virtualgaragedooropener":
                    device.setVersion(7);
                    break;
                case "garagedooropener":
                    device.setVersion(2);
                    break;
                case "commercialdooropener":
                    device.setVersion(9);
                    break;
                case "gate":
                    device.setVersion(5);
                    break;
                case "lamp":
                    device.setVersion(3);
                    break;
                case "lockitron":
                    device.setVersion(18);
                    break;

                case "neststructure":
                    device.setVersion(10);
                    break;
                case "nestthermostat":
                    device.setVersion(11);
                    break;
                case "nestcamera":
                    device.setVersion(13);
                    break;

                case "camera":
                    device.setVersion(14);
                    break;
                case "tendcamera":
                    device.setVersion(19);
                    break;
                default:
                    logger.debug(getClass().getCanonicalName(), "Unexpected deviceType");
            }

            // serial_number fills both the device id and the serial number.
            device.setDeviceId(jsonObject.get("serial_number").getAsString());
            device.setSerialNumber(jsonObject.get("serial_number").getAsString());
            device.setPlatform(jsonObject.get("device_platform").getAsString());
            device.setName(jsonObject.get("name").getAsString());

            // parent gateway
            if (jsonObject.has("parent_device_id")) {
                gatewayId = jsonObject.get("parent_device_id").getAsString();
            }
            if (jsonObject.has("state")) {
                // toString re-serializes the state element so org.json can build the extras from
                // it; a state that is not a JSON object makes the JSONObject constructor throw
                // into the catch.
                String sub = jsonObject.get("state").toString();
                device.setExtras(new JSONObject(sub));
            }

            // check if it got updated to be contained in a different hub to the current
            if (!TextUtils.isEmpty(gatewayId)) {
                // A device that already had a different gateway is marked online before the new id
                // is stored; an empty or absent parent_device_id leaves the gateway as it was.
                if (device.getGatewayId() != null && !device.getGatewayId().equals(gatewayId)) {
                    device.setOnline(true);
                }
                device.setGatewayId(gatewayId);
            }

        } catch (Exception e) {
            logger.debug(getClass().getCanonicalName(), "Parsing error " + e);
        }

        return device;
    }

    @Override
    public Device deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        return parseDevice(value.getAsJsonObject());
    }
}
