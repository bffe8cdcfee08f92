/*
 * Builds a WifiNetwork from a JSON object in which every field is wrapped in an object holding a
 * value key; for example {"rssi": {"value": -60}} gives an rssi of -60.
 */
package com.veldetro.api.adapter;

import com.veldetro.wifi.model.WifiNetwork;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class WifiNetworkAdapter implements JsonDeserializer<WifiNetwork> {

    @Override
    public WifiNetwork deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        WifiNetwork network = new WifiNetwork();

        JsonObject jsonObject = value.getAsJsonObject();

        // None of the five wrappers is optional: an absent one makes getAsJsonObject return null
        // and the chained get throws, and this method catches nothing.
        network.setSsid(jsonObject.getAsJsonObject("ssid").get("value").getAsString());
        network.setRssi(jsonObject.getAsJsonObject("rssi").get("value").getAsInt());
        network.setStrength(jsonObject.getAsJsonObject("strength").get("value").getAsString());
        network.setSecurity(jsonObject.getAsJsonObject("security").get("value").getAsString());
        network.setSecurityVal(jsonObject.getAsJsonObject("security_val").get("value").getAsInt());

        return network;
    }

}
