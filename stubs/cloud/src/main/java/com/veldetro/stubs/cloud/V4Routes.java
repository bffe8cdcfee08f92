// Stands in for the cloud service: the v4 endpoints (api/v4/...) the app's Volley clients call, answered as {ReturnCode, ErrorMessage, ...}.
package com.veldetro.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldetro.stubs.cloud.CloudStandIn.Reply;
import com.veldetro.stubs.cloud.CloudStandIn.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.veldetro.stubs.cloud.CloudState.arr;
import static com.veldetro.stubs.cloud.CloudState.bool;
import static com.veldetro.stubs.cloud.CloudState.str;

/** Paths as HttpRequest builds them: "api/v4" or "api/v4/User" etc., then the endpoint. */
final class V4Routes {

    static final String BAD_LOGIN = "The username or password you entered is incorrect. Try again.";

    private V4Routes() {
    }

    static void register(CloudStandIn s, CloudState st) {
        // ---- user, sign-in, registration
        s.open("POST", "api/v4/User/Validate", r -> {
            String email = r.field("username"), pw = r.field("password");
            switch (st.checkPassword(email, pw)) {
                case "ok":
                    JsonObject o = new JsonObject();
                    o.addProperty("SecurityToken", st.issueSecurityToken(email));
                    r.user = str(st.user(email), "Email").toLowerCase(Locale.US);
                    return Reply.v4(o);
                case "inactive":
                    return Reply.v4Error("204", "The user has not been activated.");
                default:
                    return Reply.v4Error("203", BAD_LOGIN);
            }
        });
        s.open("PUT", "api/v4/User/register", r -> {
            JsonObject u = st.user(r.field("Email"));
            if (u == null || !str(u, "RegCode").equals(r.field("RegCode"))) return Reply.v4Error("205", "The registration code is not valid.");
            u.addProperty("Verified", true);
            return Reply.v4(null);
        });
        s.open("POST", "api/v4/User/ResendEmailConfirmation", r -> {
            JsonObject u = st.user(r.field("username"));
            if (u == null) return Reply.v4Error("207", "The user was not found.");
            st.notice("registration", str(u, "Email"), str(u, "RegCode"));
            return Reply.v4(null);
        });
        s.open("GET", "api/v4/User/resetpassword", r -> {
            JsonObject u = st.user(r.q("Email"));
            if (u == null) return Reply.v4Error("207", "The user was not found.");
            st.notice("resetpassword", str(u, "Email"), "");
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/User/GetUserCulture", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("CultureCode", str(st.user(r.user), "CultureCode"));
            return Reply.v4(o);
        });
        s.on("PUT", "api/v4/User/PutUserCulture", r -> {
            st.user(r.user).addProperty("CultureCode", r.field("CultureCode"));
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/User/GetUser", r -> Reply.v4(profile(st.user(r.user))));
        s.on("PUT", "api/v4/User/PutUser", r -> {
            JsonObject u = st.user(r.user);
            JsonObject p = u.has("V4Profile") ? u.getAsJsonObject("V4Profile") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) p.add(e.getKey(), e.getValue());
            u.add("V4Profile", p);
            if (p.has("FirstName")) u.addProperty("FirstName", str(p, "FirstName"));
            if (p.has("LastName")) u.addProperty("LastName", str(p, "LastName"));
            if (p.has("MobilePhone")) u.addProperty("Phone", str(p, "MobilePhone"));
            if (p.has("MailingListOptIn")) u.addProperty("MailingListOptIn", bool(p, "MailingListOptIn"));
            return Reply.v4(null);
        });
        s.on("PUT", "api/v4/User/changepassword", r -> {
            String pw = r.field("NewPassword");
            if (pw == null || pw.length() < 8) return Reply.v4Error("212", "The password does not meet the requirements.");
            st.user(r.user).addProperty("Password", pw);
            return Reply.v4(null);
        });
        s.on("PUT", "api/v4/User/smartdevices/{}", r -> {
            JsonObject d = r.json();
            d.addProperty("id", r.p(0));
            d.addProperty("user", r.user);
            st.smartDevices.put(r.p(0), d);
            return Reply.v4(null);
        });
        s.on("DELETE", "api/v4/User/smartdevices/{}", r -> {
            st.smartDevices.remove(r.p(0));
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/User/smartdevices/{}/tags", r -> {
            JsonObject o = new JsonObject();
            o.add("Channels", st.channels(r.user));
            return Reply.v4(o);
        });

        // ---- reference lists and content
        s.open("GET", "api/v4/Content/Get", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("Payload", st.content(r.q("name"), r.base));
            return Reply.v4(o);
        });
        s.open("GET", "api/v4/country/options/get", r -> {
            JsonArray opts = new JsonArray();
            for (JsonElement e : arr(st.data, "countries")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("Value", str(c, "Code"));
                o.addProperty("Label", str(c, "Name"));
                opts.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("Options", opts);
            return Reply.v4(o);
        });
        s.open("GET", "api/v4/timezone/options/get", r -> {
            JsonArray opts = new JsonArray();
            for (JsonElement e : arr(st.data, "timezones")) {
                JsonObject t = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("Value", str(t, "Id"));
                o.addProperty("Label", str(t, "Name"));
                o.addProperty("UsesDst", bool(t, "UseDaylightSavingsTime"));
                o.addProperty("UtcOffset", t.get("UtcOffsetMinutes").getAsInt());
                opts.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("Options", opts);
            return Reply.v4(o);
        });

        // ---- devices, attributes, gateways
        s.on("GET", "api/v4/UserDeviceDetails/Get", r -> {
            st.poll();
            JsonArray list = new JsonArray();
            for (JsonObject d : st.devicesFor(r.user)) list.add(v4Device(st, d));
            JsonObject o = new JsonObject();
            o.add("Devices", list);
            return Reply.v4(o);
        });
        s.on("GET", "api/v4/DeviceAttribute/getDeviceAttribute", r -> {
            st.poll();
            JsonObject d = visible(st, r, r.q("myQDeviceId"));
            if (d == null) return Reply.v4Error("301", "The device was not found.");
            String v = st.v4Attribute(d, r.q("attributeName"));
            if (v == null) return Reply.v4Error("302", "The attribute was not found.");
            JsonObject o = new JsonObject();
            o.addProperty("AttributeValue", v);
            o.addProperty("UpdatedTime", st.v4Time(d, r.q("attributeName")));
            return Reply.v4(o);
        });
        s.on("PUT", "api/v4/DeviceAttribute/PutDeviceAttribute", r -> {
            JsonObject d = visible(st, r, r.field("myQDeviceId"));
            if (d == null) return Reply.v4Error("301", "The device was not found.");
            st.setV4Attribute(d, r.field("attributeName"), r.field("AttributeValue"), userName(st, r.user));
            JsonObject o = new JsonObject();
            o.addProperty("UpdatedTime", String.valueOf(System.currentTimeMillis()));
            return Reply.v4(o);
        });
        s.on("DELETE", "api/v4/UserDevice/DeleteUserDevice/{}", r -> {
            JsonObject d = visible(st, r, r.p(0));
            if (d == null) return Reply.v4Error("301", "The device was not found.");
            st.devices.remove(str(d, "serial_number"));
            return Reply.v4(null);
        });
        s.on("PUT", "api/v4/Gateway/Register", r -> {
            String serial = r.field("DeviceSerialCode");
            if (serial == null || serial.length() < 10) return Reply.v4Error("220", "The serial number is not valid.");
            JsonObject d = st.device(serial);
            if (d != null && !st.accountsOf(r.user).contains(st.accounts.get(str(d, "account_id"))))
                return Reply.v4Error("221", "The device is registered to another account.");
            if (d == null && st.awaitsHubButton(serial)) return Reply.v4Error("401.209", "Press the button on the hub to confirm it is yours.");
            String account = st.firstAccountId(r.user);
            if (account == null) account = str(st.createAccount(r.user, "Home"), "Id");
            if (d == null) d = st.addDevice(account, serial, gatewayType(serial), "Hub", null);
            JsonObject g = new JsonObject();
            g.addProperty("ConnectServerDeviceId", str(d, "serial_number"));
            g.addProperty("MyQDeviceId", d.get("myq_device_id").getAsInt());
            g.addProperty("MyQDeviceTypeId", CloudState.typeId(str(d, "device_type")));
            g.addProperty("name", str(d, "name"));
            JsonObject o = new JsonObject();
            o.add("Gateway", g);
            return Reply.v4(o);
        });

        // ---- rules (alerts) and scenes
        s.on("GET", "api/v4/Rules/Get", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : st.rules.values()) if (str(x, "_user").equals(r.user)) a.add(clean(x));
            JsonObject o = new JsonObject();
            o.add("Rules", a);
            return Reply.v4(o);
        });
        s.on("POST", "api/v4/Rules/Post", r -> saveRule(st, r, null));
        s.on("PUT", "api/v4/Rules/Put", r -> saveRule(st, r, r.field("RuleId")));
        s.on("DELETE", "api/v4/Rules/Delete", r -> st.rules.remove(r.q("ruleId")) == null
                ? Reply.v4Error("401", "The rule was not found.") : Reply.v4(null));
        s.on("GET", "api/v4/RuleEnabled/Get", r -> {
            JsonObject x = st.rules.get(r.q("ruleId"));
            if (x == null) return Reply.v4Error("401", "The rule was not found.");
            JsonObject o = new JsonObject();
            o.addProperty("Value", !x.has("_enabled") || bool(x, "_enabled"));
            return Reply.v4(o);
        });
        s.on("PUT", "api/v4/RuleEnabled/Put", r -> {
            JsonObject x = st.rules.get(r.q("ruleId"));
            if (x == null) return Reply.v4Error("401", "The rule was not found.");
            x.addProperty("_enabled", Boolean.parseBoolean(r.field("enabled")));
            return Reply.v4(null);
        });
        s.on("POST", "api/v4/RuleTest/Post", r -> {
            st.notice("ruletest", r.user, r.field("DisplayName"));
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/scenes", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject x : st.scenes.values()) if (str(x, "_v4user").equals(r.user)) a.add(clean(x));
            JsonObject o = new JsonObject();
            o.add("Scenes", a);
            return Reply.v4(o);
        });
        s.on("POST", "api/v4/scenes", r -> {
            JsonObject x = r.json();
            String id = st.newId();
            x.addProperty("Id", Integer.parseInt(id));
            x.addProperty("_v4user", r.user);
            st.scenes.put("v4-" + id, x);
            return Reply.v4(null);
        });
        s.on("PUT", "api/v4/scenes/{}", r -> {
            if (!st.scenes.containsKey("v4-" + r.p(0))) return Reply.v4Error("402", "The scene was not found.");
            JsonObject x = r.json();
            x.addProperty("Id", Integer.parseInt(r.p(0)));
            x.addProperty("_v4user", r.user);
            st.scenes.put("v4-" + r.p(0), x);
            return Reply.v4(null);
        });
        s.on("DELETE", "api/v4/scenes/{}", r -> st.scenes.remove("v4-" + r.p(0)) == null
                ? Reply.v4Error("402", "The scene was not found.") : Reply.v4(null));

        // ---- event history
        s.on("GET", "api/v4/EventHistory", r -> {
            int page = parse(r.q("pageNumber"), 1), size = parse(r.q("pageSize"), 100);
            List<JsonObject> mine = eventsFor(st, r.user);
            JsonArray a = new JsonArray();
            for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) a.add(v4Event(mine.get(i)));
            JsonObject o = new JsonObject();
            o.add("Events", a);
            return Reply.v4(o);
        });
        s.on("GET", "api/v4/EventHistory/{}", r -> {
            for (JsonObject e : eventsFor(st, r.user))
                if (str(e, "id").equals(r.p(0))) {
                    JsonObject o = new JsonObject();
                    o.add("Event", v4Event(e));
                    return Reply.v4(o);
                }
            return Reply.v4Error("501", "The event was not found.");
        });
        s.on("DELETE", "api/v4/EventHistory", r -> {
            st.events.removeAll(eventsFor(st, r.user));
            return Reply.v4(null);
        });

        // ---- partner cameras, partners, partner OAuth
        s.on("GET", "api/v4/devices/cameras", r -> {
            JsonObject cams = new JsonObject();
            for (JsonObject c : st.nestCameras.values()) {
                JsonObject o = c.deepCopy();
                o.remove("id");
                cams.add(str(c, "id"), o);
            }
            JsonObject devices = new JsonObject(), o = new JsonObject();
            devices.add("cameras", cams);
            o.add("devices", devices);
            return Reply.v4(o);
        });
        s.on("PUT", "api/v4/devices/cameras/{}", r -> cameraNotifications(st, r, null));
        s.on("PUT", "api/v4/devices/cameras/{}/zones/{}", r -> cameraNotifications(st, r, r.p(1)));
        s.on("GET", "api/v4/Partner/PartnerList", r -> {
            JsonObject o = new JsonObject();
            o.add("Partners", partnerList(st, r.user));
            return Reply.v4(o);
        });
        s.on("DELETE", "api/v4/Partner/RevokeAccess", r -> {
            JsonObject p = st.partners.get(r.q("partnerId"));
            if (p == null) return Reply.v4Error("601", "The partner was not found.");
            pair(p, r.user, false);
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/Partner/StartAuthRequest", r -> {
            JsonObject p = st.partners.get(r.q("partnerId"));
            if (p == null) return Reply.v4Error("601", "The partner was not found.");
            JsonObject o = new JsonObject();
            o.addProperty("AuthenticationUrl", r.base + "/partner/authorize?partner=" + str(p, "PartnerId"));
            return Reply.v4(o);
        });
        // the same authorisation in v5 (ApiCameraClient) answers the code and state without the v4 fields
        s.on("GET", "api/{}/OAuth2/Auth", r -> {
            JsonObject code = authCode(st, r.user, r.q("client_id"), r.q("redirect_uri"), r.q("state"));
            return r.p(0).equals("v4") ? Reply.v4(code) : Reply.ok(code);
        });

        // ---- learning a door opener or sensor on a hub
        s.on("GET", "api/v4/oemtx/Getbrandingquestions", r -> {
            JsonObject q = st.nextQuestion(answers(r.q("ResponseIds")));
            JsonObject o = new JsonObject();
            if (q.has("codes")) {
                o.add("CodesMatchingAnswers", q.get("codes"));
            } else if (q.has("id")) {
                o.addProperty("QuestionId", q.get("id").getAsInt());
                o.addProperty("QuestionText", str(q, "text"));
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(q, "responses")) {
                    JsonObject x = new JsonObject();
                    x.addProperty("ResponseId", str(e.getAsJsonObject(), "id"));
                    x.addProperty("ResponseText", str(e.getAsJsonObject(), "text"));
                    list.add(x);
                }
                o.add("ResponseList", list);
            }
            return Reply.v4(o);
        });
        s.on("POST", "api/v4/oemtx/startLearning", r -> {
            JsonObject hub = visible(st, r, r.field("MyQDeviceId"));
            if (hub == null) return Reply.v4Error("301", "The device was not found.");
            st.startLearning(str(hub, "serial_number"), r.field("ResponseIds"));
            return Reply.v4(null);
        });
        s.on("GET", "api/v4/oemtx/GetWorkFlow", r -> {
            JsonObject hub = visible(st, r, r.q("MyQDeviceId"));
            if (hub == null) return Reply.v4Error("301", "The device was not found.");
            JsonObject w = st.learnStatus(str(hub, "serial_number"), r.user), o = new JsonObject();
            o.addProperty("Status", str(w, "status"));
            o.addProperty("StatusMessage", str(w, "status_message"));
            o.addProperty("Progress", w.get("progress").getAsDouble());
            o.addProperty("PausedMessage", str(w, "paused_message"));
            o.addProperty("PausedActionText", str(w, "paused_action_text"));
            return Reply.v4(o);
        });
        s.on("POST", "api/v4/oemtx/continuelearning", r -> {
            JsonObject hub = visible(st, r, r.q("MyQDeviceId"));
            return hub != null && st.continueLearning(str(hub, "serial_number")) ? Reply.v4(null)
                    : Reply.v4Error("701", "No learning is waiting to continue.");
        });
        s.on("POST", "api/v4/oemtx/cancellearning", r -> {
            JsonObject hub = visible(st, r, r.q("MyQDeviceId"));
            return hub != null && st.cancelLearning(str(hub, "serial_number")) ? Reply.v4(null)
                    : Reply.v4Error("701", "No learning is under way.");
        });
        s.on("GET", "api/v4/gatewaydevice/startdetonatorlearnprocess", r -> {
            JsonObject hub = visible(st, r, r.q("DeviceId"));
            if (hub != null) st.startSensorLearning(str(hub, "serial_number"));
            JsonObject o = new JsonObject();
            o.addProperty("IsReady", hub != null);
            return Reply.v4(o);
        });
        s.on("GET", "api/v4/gatewaydevice/getsensorconnectionstatus", r -> {
            JsonObject hub = visible(st, r, r.q("DeviceId"));
            JsonObject o = new JsonObject();
            o.addProperty("IsConnected", hub != null && st.sensorConnected(str(hub, "serial_number")));
            return Reply.v4(o);
        });
        s.on("GET", "api/v4/Gateway/getallvgdos", r -> vgdos(st, r, false));
        s.on("GET", "api/v4/Gateway/getAvailableVgdos", r -> vgdos(st, r, true));
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The hub type the app derives from a serial: "GW" then a two-character product code. */
    static String gatewayType(String serial) {
        String code = (serial.contains("GW") ? serial.substring(2) : serial).substring(0, 2);
        return Arrays.asList("0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "13").contains(code) ? "wifigdogateway" : "hub";
    }

    static String userName(CloudState st, String email) {
        JsonObject u = st.user(email);
        return u == null ? "" : (str(u, "FirstName") + " " + str(u, "LastName")).trim();
    }

    /** A device by serial or MyQDeviceId, only when the user may see it. */
    static JsonObject visible(CloudState st, Req r, String id) {
        JsonObject d = id == null ? null : st.device(id);
        return d != null && st.devicesFor(r.user).contains(d) ? d : null;
    }

    static JsonObject v4Device(CloudState st, JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("ConnectServerDeviceId", str(d, "serial_number"));
        o.addProperty("MyQDeviceId", d.get("myq_device_id").getAsInt());
        o.addProperty("MyQDeviceTypeId", CloudState.typeId(str(d, "device_type")));
        o.addProperty("MyQDeviceTypeName", str(d, "device_type"));
        o.addProperty("SerialNumber", str(d, "serial_number"));
        if (d.has("parent_device_id")) o.addProperty("ParentMyQDeviceId", str(st.device(str(d, "parent_device_id")), "myq_device_id"));
        o.add("Attributes", st.v4Attributes(d));
        return o;
    }

    static JsonObject profile(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("Email", str(u, "Email"));
        o.addProperty("FirstName", str(u, "FirstName"));
        o.addProperty("LastName", str(u, "LastName"));
        o.addProperty("MobilePhone", str(u, "Phone"));
        o.addProperty("CultureCode", str(u, "CultureCode"));
        o.addProperty("MailingListOptIn", bool(u, "MailingListOptIn"));
        o.addProperty("AgreeTermsOfService", bool(u, "TermsAccepted"));
        o.addProperty("BrandId", 2);
        JsonObject tz = u.getAsJsonObject("TimeZone");
        o.addProperty("TimeZoneId", tz == null ? "" : str(tz, "Id"));
        o.addProperty("UseDaylightSavings", tz != null && bool(tz, "UseDaylightSavingsTime"));
        JsonObject addr = u.getAsJsonObject("Address");
        if (addr != null) {
            o.addProperty("StreetName", str(addr, "AddressLine1"));
            o.addProperty("Street2Name", str(addr, "AddressLine2"));
            o.addProperty("CityName", str(addr, "City"));
            o.addProperty("RegionName", str(addr, "State"));
            o.addProperty("StreetPostalCode", str(addr, "PostalCode"));
            JsonObject c = addr.getAsJsonObject("Country");
            if (c != null) {
                o.addProperty("CountryCode", str(c, "Code"));
                o.addProperty("CountryName", str(c, "Name"));
            }
        }
        o.addProperty("RequestAccountLinkInfo", bool(u, "RequestAccountLinkInfo") ? 1 : 0);
        JsonObject p = u.getAsJsonObject("V4Profile");
        if (p != null) for (Map.Entry<String, JsonElement> e : p.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static Reply saveRule(CloudState st, Req r, String id) {
        JsonObject x = r.json();
        if (id != null && !st.rules.containsKey(id)) return Reply.v4Error("401", "The rule was not found.");
        if (id == null) id = st.newId();
        x.addProperty("RuleId", Integer.parseInt(id));
        x.addProperty("_user", r.user);
        if (st.rules.containsKey(id) && st.rules.get(id).has("_enabled")) x.add("_enabled", st.rules.get(id).get("_enabled"));
        st.rules.put(id, x);
        JsonObject o = new JsonObject();
        o.add("Rule", clean(x));
        return Reply.v4(o);
    }

    /** A copy without the stand-in's own "_" fields. */
    static JsonObject clean(JsonObject x) {
        JsonObject o = x.deepCopy();
        for (String k : new ArrayList<>(o.keySet())) if (k.startsWith("_")) o.remove(k);
        return o;
    }

    static List<JsonObject> eventsFor(CloudState st, String email) {
        List<String> accounts = new ArrayList<>();
        for (JsonObject a : st.accountsOf(email)) accounts.add(str(a, "Id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : st.events) if (accounts.contains(str(e, "account_id"))) out.add(e);
        return out;
    }

    /** The v4 history entry the app's HistoryItem reads. */
    static JsonObject v4Event(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(e, "id"));
        o.addProperty("Type", str(e, "event_type").startsWith("scene") ? str(e, "event_type") : str(e, "device_type"));
        o.addProperty("StartTime", str(e, "event_at"));
        o.addProperty("EventAt", str(e, "event_at"));
        o.addProperty("DeviceId", str(e, "myq_device_id"));
        o.addProperty("DeviceName", str(e, "device_name"));
        o.addProperty("SceneName", str(e, "scene_name"));
        o.addProperty("Description", str(e, "device_name") + " " + str(e, "device_state") + " by " + str(e, "event_by"));
        return o;
    }

    private static Reply cameraNotifications(CloudState st, Req r, String zone) {
        JsonObject c = st.nestCameras.get(r.p(0));
        if (c == null) return Reply.v4Error("301", "The camera was not found.");
        boolean on = bool(r.json(), "notifications_enabled");
        if (zone == null) {
            c.addProperty("notifications_enabled", on);
        } else {
            if (!c.has("zones")) c.add("zones", new JsonObject());
            JsonObject z = c.getAsJsonObject("zones").getAsJsonObject(zone);
            if (z == null) return Reply.v4Error("301", "The zone was not found.");
            z.addProperty("notifications_enabled", on);
        }
        return Reply.v4(null);
    }

    /** Partners with IsPairedWithCurrentUser computed for this user. */
    static JsonArray partnerList(CloudState st, String user) {
        JsonArray a = new JsonArray();
        for (JsonObject p : st.partners.values()) {
            JsonObject o = clean(p);
            boolean paired = false;
            for (JsonElement e : arr(p, "_paired")) paired |= e.getAsString().equals(user);
            o.addProperty("IsPairedWithCurrentUser", paired);
            a.add(o);
        }
        return a;
    }

    static void pair(JsonObject partner, String user, boolean on) {
        JsonArray list = arr(partner, "_paired"), out = new JsonArray();
        for (JsonElement e : list) if (!e.getAsString().equals(user)) out.add(e);
        if (on) out.add(user);
        partner.add("_paired", out);
    }

    /** An authorization code the signed-in user grants a partner client (kept in authCodes), with the state echoed. */
    static JsonObject authCode(CloudState st, String user, String clientId, String redirectUri, String state) {
        JsonObject grant = new JsonObject();
        grant.addProperty("user", user);
        grant.addProperty("client_id", clientId);
        grant.addProperty("redirect_uri", redirectUri);
        String code = CloudState.newToken();
        st.authCodes.put(code, grant);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("state", state == null ? "" : state);
        return o;
    }

    static List<String> answers(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) for (String s : joined.split("[,;| ]")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Virtual door openers under a hub; "available" leaves out those whose state says learned. */
    private static Reply vgdos(CloudState st, Req r, boolean available) {
        JsonObject hub = visible(st, r, r.q("MyQDeviceId"));
        // A v5 app's devices carry no MyQ id, so it sends 0: then the hubs among the user's devices are meant.
        boolean anyHub = "0".equals(r.q("MyQDeviceId"));
        if (hub == null && !anyHub) return Reply.v4Error("301", "The device was not found.");
        JsonArray list = new JsonArray();
        for (JsonObject d : anyHub ? st.devicesFor(r.user) : st.devicesOf(str(hub, "account_id"))) {
            if (hub != null && !str(d, "parent_device_id").equals(str(hub, "serial_number")) || !str(d, "device_type").equals("virtualgaragedooropener")) continue;
            if (available && CloudState.bool(d.getAsJsonObject("state"), "learned")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("ConnectServerDeviceId", str(d, "serial_number"));
            o.addProperty("MyQDeviceId", str(d, "myq_device_id"));
            o.addProperty("Name", str(d, "name"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("Devices", list);
        return Reply.v4(o);
    }
}
