// Stands in for the cloud service: the v5 endpoints the app's Retrofit services declare (com.veldetro.api.service), answered in the shapes of its Gson models.
package com.veldetro.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldetro.stubs.cloud.CloudStandIn.Reply;
import com.veldetro.stubs.cloud.CloudStandIn.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.veldetro.stubs.cloud.CloudState.arr;
import static com.veldetro.stubs.cloud.CloudState.bool;
import static com.veldetro.stubs.cloud.CloudState.str;

/** Failures are an HTTP status with {"code": "400.xxx", "description", "message"}; Void answers are 204. */
final class V5Routes {

    private V5Routes() {
    }

    private static Reply notFound(String what) {
        return Reply.v5Error(404, "404.100", "Not found", what + " was not found.");
    }

    private static Reply badRequest(String message) {
        return Reply.v5Error(400, "400.100", "Bad request", message);
    }

    private static Reply forbidden() {
        return Reply.v5Error(403, "403.100", "Forbidden", "You do not have permission for this account.");
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static void register(CloudStandIn s, CloudState st) {
        // ---- sign-in, registration, profile
        s.open("POST", "api/v5/Login", r -> {
            String email = r.field("UserName"), pw = r.field("Password");
            switch (st.checkPassword(email, pw)) {
                case "ok":
                    r.user = str(st.user(email), "Email").toLowerCase(Locale.US);
                    JsonObject o = new JsonObject();
                    o.addProperty("SecurityToken", st.issueSecurityToken(email));
                    return Reply.ok(o);
                case "inactive":
                    return Reply.v5Error(401, "401.204", "The user has not been activated", "Confirm the e-mail address first.");
                default:
                    return Reply.v5Error(401, "401.203", V4Routes.BAD_LOGIN, V4Routes.BAD_LOGIN);
            }
        });
        s.open("POST", "api/v5/User", r -> {
            JsonObject req = r.json();
            String email = str(req, "Email").isEmpty() ? str(req, "UserName") : str(req, "Email");
            if (email.isEmpty() || str(req, "Password").length() < 8) return badRequest("E-mail and a password of eight characters are needed.");
            if (st.user(email) != null) return Reply.v5Error(409, "409.207", "Conflict", "A user with this e-mail already exists.");
            JsonObject u = st.createUser(req);
            st.notice("registration", email, str(u, "RegCode"));
            if (!str(req, "InvitationId").isEmpty()) {
                JsonObject m = st.member(str(req, "InvitationId"));
                if (m != null) m.addProperty("Accepted", true);
            }
            return Reply.noContent();
        });
        s.open("POST", "api/v5/User/Verify", r -> {
            JsonObject u = st.user(r.field("Email"));
            if (u == null || !str(u, "RegCode").equals(r.field("RegistrationCode"))) return badRequest("The registration code is not valid.");
            u.addProperty("Verified", true);
            if (st.accountsOf(str(u, "Email")).isEmpty()) st.createAccount(str(u, "Email").toLowerCase(Locale.US), "Home");
            return Reply.noContent();
        });
        s.open("POST", "api/v5/User/ResendEmailConfirmation", r -> {
            JsonObject u = st.user(r.field("username"));
            if (u == null) return notFound("The user");
            st.notice("registration", str(u, "Email"), str(u, "RegCode"));
            return Reply.noContent();
        });
        s.open("POST", "api/v5/User/ResetPassword", r -> {
            JsonObject u = st.user(r.field("UserName"));
            if (u == null) return notFound("The user");
            st.notice("resetpassword", str(u, "Email"), "");
            return Reply.noContent();
        });
        s.on("GET", "api/v5/My", r -> {
            JsonObject u = st.user(r.user), o = new JsonObject();
            for (String k : new String[]{"Email", "FirstName", "LastName", "Phone", "CultureCode"}) o.addProperty(k, str(u, k));
            o.addProperty("MailingListOptIn", bool(u, "MailingListOptIn"));
            o.addProperty("RequestAccountLinkInfo", bool(u, "RequestAccountLinkInfo"));
            if (u.has("Address")) o.add("Address", u.get("Address"));
            if (u.has("TimeZone")) o.add("TimeZone", timeZone(st, str(u.getAsJsonObject("TimeZone"), "Id")));
            String expand = r.q("expand");
            List<JsonObject> accounts = st.accountsOf(r.user);
            if (expand != null && expand.contains("account") && !accounts.isEmpty()) o.add("Account", st.accountJson(accounts.get(0), r.user, false));
            return Reply.ok(o);
        });
        s.on("PUT", "api/v5/My", r -> {
            JsonObject u = st.user(r.user);
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
                String k = e.getKey();
                if (k.equals("Email") || k.equals("UserName") || k.equals("Password") || e.getValue().isJsonNull()) continue;
                u.add(k, e.getValue());
            }
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/My/Password", r -> {
            String pw = r.field("NewPassword");
            if (pw == null || pw.length() < 8) return badRequest("The password does not meet the requirements.");
            st.user(r.user).addProperty("Password", pw);
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/My/Email", r -> {
            String email = r.field("Email");
            if (email == null || !email.contains("@")) return badRequest("The e-mail address is not valid.");
            if (st.user(email) != null) return Reply.v5Error(409, "409.207", "Conflict", "A user with this e-mail already exists.");
            JsonObject u = st.user(r.user);
            u.addProperty("PendingEmail", email);
            u.addProperty("EmailCode", String.valueOf(200000 + Integer.parseInt(st.newId())));
            st.notice("changeemail", email, str(u, "EmailCode"));
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/My/Email/Confirm", r -> {
            JsonObject u = st.user(r.user);
            String email = r.field("new_email");
            if (email == null || !email.equalsIgnoreCase(str(u, "PendingEmail")) || !str(u, "EmailCode").equals(r.field("confirmation_code")))
                return badRequest("The confirmation code is not valid.");
            changeEmail(st, r.user, email);
            return Reply.noContent();
        });
        s.on("GET", "api/v5/My/DataProtection", r -> Reply.ok(obj("TermsAccepted", new com.google.gson.JsonPrimitive(bool(st.user(r.user), "TermsAccepted")))));
        s.on("POST", "api/v5/My/DataProtection", r -> {
            st.notice("dataprotection", r.user, r.field("action"));
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/My/Terms", r -> {
            st.user(r.user).addProperty("TermsAccepted", true);
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/My/SmartDevices/{}", r -> {
            JsonObject d = r.json();
            d.addProperty("id", r.p(0));
            d.addProperty("user", r.user);
            st.smartDevices.put(r.p(0), d);
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/My/SmartDevices/{}", r -> st.smartDevices.remove(r.p(0)) == null ? notFound("The smart device") : Reply.noContent());
        s.on("GET", "api/v5/My/SmartDevices/{}/Tags", r -> Reply.ok(obj("channels", st.channels(r.user))));
        s.on("GET", "api/{}/My/DeviceAccess", r -> {
            JsonArray values = new JsonArray();
            for (JsonObject d : st.smartDevices.values()) {
                if (!str(d, "user").equals(r.user)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", str(d, "id"));
                String model = str(d, "model").isEmpty() ? str(d, "Model") : str(d, "model");
                o.addProperty("name", model.isEmpty() ? str(d, "id") : model);
                values.add(o);
            }
            JsonObject o = obj("values", values);
            o.addProperty("available", values.size());
            return Reply.ok(o);
        });
        s.on("DELETE", "api/{}/My/DeviceAccess/{}", r -> {
            JsonObject d = st.smartDevices.get(r.p(1));
            if (d == null || !str(d, "user").equals(r.user)) return notFound("The device access");
            st.smartDevices.remove(r.p(1));
            return Reply.noContent();
        });

        // ---- reference lists and content
        s.open("GET", "api/v5/Countries", r -> Reply.ok(arr(st.data, "countries")));
        s.open("GET", "api/v5/TimeZones", r -> Reply.ok(arr(st.data, "timezones")));
        s.open("GET", "api/v5/Content", r -> Reply.ok(obj("Payload", new com.google.gson.JsonPrimitive(st.content(r.q("regionId"), r.base)))));

        // ---- accounts, members, invitations
        s.on("POST", "api/v5/Accounts", r -> {
            JsonObject req = r.json();
            String name = str(req, "Name").isEmpty() ? (str(req, "FirstName").isEmpty() ? "Home" : str(req, "FirstName") + "'s Home") : str(req, "Name");
            return Reply.json(201, st.accountJson(st.createAccount(r.user, name), r.user, false));
        });
        s.on("GET", "api/v5/Accounts", r -> {
            boolean users = r.q("expand") != null && r.q("expand").toLowerCase(Locale.US).contains("users");
            JsonArray items = new JsonArray();
            for (JsonObject a : st.accountsOf(r.user)) items.add(st.accountJson(a, r.user, users));
            JsonObject o = new JsonObject();
            o.addProperty("Count", items.size());
            o.add("Items", items);
            return Reply.ok(o);
        });
        s.on("GET", "api/v5/Accounts/{}", r -> {
            JsonObject a = account(st, r, false);
            if (a == null) return notFound("The account");
            boolean users = r.q("expand") != null && r.q("expand").toLowerCase(Locale.US).contains("users");
            return Reply.ok(st.accountJson(a, r.user, users));
        });
        s.on("PUT", "api/v5/Accounts/{}", r -> {
            JsonObject a = account(st, r, true);
            if (a == null) return forbidden();
            a.addProperty("Name", r.field("Name"));
            return Reply.noContent();
        });
        s.on("GET", "api/v5/Accounts/{}/Users", r -> account(st, r, false) == null ? notFound("The account") : Reply.ok(st.memberList(r.p(0))));
        s.on("POST", "api/v5/Accounts/{}/Users", r -> {
            JsonObject a = account(st, r, true);
            if (a == null) return forbidden();
            JsonObject req = r.json();
            String email = str(req, "Email");
            if (!email.contains("@")) return badRequest("The e-mail address is not valid.");
            for (JsonObject m : st.members.get(r.p(0)))
                if (str(m, "Email").equalsIgnoreCase(email)) return Reply.v5Error(409, "409.300", "Conflict", "This user is already invited.");
            if (st.members.get(r.p(0)).size() >= (a.has("UserAllowance") ? a.get("UserAllowance").getAsInt() : 10))
                return badRequest("The account has no room for more users.");
            JsonArray roles = arr(req, "AccountRoles");
            String role = roles.size() > 0 ? roles.get(0).getAsString() : "Guest";
            return Reply.json(201, st.memberJson(st.invite(r.p(0), email, role, str(req, "Relationship"))));
        });
        s.on("PUT", "api/v5/Accounts/{}/Users/{}", r -> {
            if (account(st, r, true) == null) return forbidden();
            JsonObject m = st.member(r.p(1));
            if (m == null) return notFound("The user");
            for (Map.Entry<String, JsonElement> e : r.json().entrySet()) if (!e.getValue().isJsonNull()) m.add(e.getKey(), e.getValue());
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/Accounts/{}/Users/{}", r -> {
            if (account(st, r, true) == null) return forbidden();
            return st.removeMember(r.p(1)) ? Reply.noContent() : notFound("The user");
        });
        s.on("PUT", "api/v5/Accounts/{}/Users/{}/Invitation", r -> {
            if (account(st, r, true) == null) return forbidden();
            JsonObject m = st.member(r.p(1));
            if (m == null) return notFound("The invitation");
            String email = r.field("Email");
            if (email != null && !email.isEmpty()) m.addProperty("Email", email);
            st.notice("invitation", str(m, "Email"), str(st.accounts.get(r.p(0)), "Name"));
            return Reply.noContent();
        });
        s.on("GET", "api/v5/My/Invitations", r -> Reply.ok(obj("items", st.invitationsFor(r.user))));
        s.on("PUT", "api/v5/My/Invitations/{}", r -> {
            JsonObject m = st.member(r.p(0));
            if (m == null || !str(m, "Email").equalsIgnoreCase(r.user)) return notFound("The invitation");
            m.addProperty("Accepted", true);
            JsonObject u = st.user(r.user);
            m.addProperty("FirstName", str(u, "FirstName"));
            m.addProperty("LastName", str(u, "LastName"));
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/My/Invitations/{}", r -> {
            JsonObject m = st.member(r.p(0));
            if (m == null || !str(m, "Email").equalsIgnoreCase(r.user)) return notFound("The invitation");
            st.removeMember(r.p(0));
            return Reply.noContent();
        });

        // ---- devices, commands, cameras
        s.on("GET", "api/{}/Accounts/{}/Devices", r -> {
            JsonObject a = st.accounts.get(r.p(1));
            if (a == null || st.roleIn(a, r.user) == null) return notFound("The account");
            st.poll();
            JsonArray items = new JsonArray();
            for (JsonObject d : st.devicesOf(r.p(1))) items.add(st.deviceJson(d));
            JsonObject o = obj("items", items);
            o.addProperty("count", items.size());
            return Reply.ok(o);
        });
        s.on("POST", "api/v5/Accounts/{}/Devices", r -> {
            if (account(st, r, true) == null) return forbidden();
            String serial = r.field("serial_number");
            if (serial == null || serial.length() < 10) return badRequest("The serial number is not valid.");
            JsonObject d = st.device(serial);
            if (d != null && !str(d, "account_id").equals(r.p(0))) return Reply.v5Error(409, "409.221", "Conflict", "The device is registered to another account.");
            if (d == null && st.awaitsHubButton(serial)) return Reply.v5Error(401, "401.209", "Unauthorized", "Press the button on the hub to confirm it is yours.");
            if (d == null) {
                d = st.addDevice(r.p(0), serial, V4Routes.gatewayType(serial), r.field("name") == null ? "Hub" : r.field("name"), null);
                // a Wi-Fi opener is a gateway with its own door opener under it
                if (str(d, "device_type").equals("wifigdogateway")) st.addDevice(r.p(0), serial + "-1", "garagedooropener", "Garage Door", serial);
            }
            return Reply.json(201, st.deviceJson(d));
        });
        s.on("PATCH", "api/v5/Accounts/{}/Devices/{}", r -> {
            JsonObject d = device(st, r, r.p(1));
            if (d == null || !str(d, "account_id").equals(r.p(0))) return notFound("The device");
            String name = r.field("name");
            if (name != null) d.addProperty("name", name);
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/Accounts/{}/Devices/{}", r -> {
            JsonObject d = device(st, r, r.p(1));
            if (d == null) return notFound("The device");
            st.devices.remove(str(d, "serial_number"));
            st.locks.remove(str(d, "serial_number"));
            return Reply.noContent();
        });
        s.on("PUT", "api/v5/Accounts/{}/Devices/{}/Actions", r -> {
            JsonObject d = device(st, r, r.p(1));
            if (d == null || !str(d, "account_id").equals(r.p(0))) return notFound("The device");
            String action = r.field("action_type");
            if (action == null) return badRequest("action_type is missing.");
            String a = action.toLowerCase(Locale.US).replace("_", "");
            if (a.equals("startlearning") || a.equals("stoplearning")) {
                d.getAsJsonObject("state").addProperty("learn_mode", a.equals("startlearning"));
                return Reply.noContent();
            }
            if (!bool(d.getAsJsonObject("state"), "online") && d.getAsJsonObject("state").has("online"))
                return Reply.v5Error(400, "400.302", "Device offline", "The device is not online.");
            return st.command(d, action, V4Routes.userName(st, r.user)) ? Reply.noContent()
                    : badRequest("The device does not support " + action + ".");
        });
        s.on("GET", "api/v5/Accounts/{}/Devices/{}/Clips", r -> {
            JsonObject d = device(st, r, r.p(1));
            if (d == null) return notFound("The camera");
            int limit = r.q("limit") == null ? 20 : Integer.parseInt(r.q("limit"));
            JsonArray items = new JsonArray();
            for (JsonObject c : LocalRoutes.clipsOf(st, str(d, "serial_number")))
                if (items.size() < Math.max(limit, 1)) items.add(LocalRoutes.clipJson(c, r.base));
            JsonObject o = obj("items", items);
            o.addProperty("count", items.size());
            return Reply.ok(o);
        });
        s.on("GET", "api/v5/Accounts/{}/Devices/{}/Stream", r -> {
            JsonObject d = device(st, r, r.p(1));
            if (d == null) return notFound("The camera");
            String key = CloudState.newToken();
            st.streamSessions.put(key, str(d, "serial_number"));
            return Reply.ok(obj("sessionKey", new com.google.gson.JsonPrimitive(r.base + "/camera/stream/" + key)));
        });
        s.on("GET", "api/v5/Accounts/{}/Intellivision/{}", r -> {
            if (account(st, r, false) == null) return notFound("The account");
            JsonObject o = new JsonObject();
            o.addProperty("ci", "ivc-" + r.p(1).replace(":", "").toLowerCase(Locale.US));
            o.addProperty("lo", r.p(0));
            o.addProperty("ct", Integer.toHexString((r.p(0) + r.p(1)).hashCode()));
            return Reply.ok(o);
        });
        s.on("PUT", "api/v5/Accounts/{}/Intellivision", r -> {
            if (account(st, r, true) == null) return forbidden();
            String serial = r.field("serial_number");
            if (serial == null || serial.isEmpty()) return badRequest("serial_number is missing.");
            if (!serial.matches("CM[0-9A-F]{10}")) return badRequest("The code is not a camera serial number.");
            if (st.device(serial) == null) st.addDevice(r.p(0), serial, "camera", "Camera", null);
            return Reply.noContent();
        });

        // ---- smart locks and the messages relayed through a hub
        s.on("GET", "api/{}/Accounts/{}/Locks", r -> {
            if (st.accounts.get(r.p(1)) == null || st.roleIn(st.accounts.get(r.p(1)), r.user) == null) return notFound("The account");
            List<String> types = r.qAll("type");
            JsonArray locks = new JsonArray();
            for (JsonObject l : st.locks.values()) {
                // the app names the locks it has in range by serial: each one this account's or not yet any account's
                if (types.isEmpty() ? !str(l, "account_id").equals(r.p(1)) : !types.contains(str(l, "serialNumber")) || !lockOpenTo(l, r.p(1))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("serialNumber", str(l, "serialNumber"));
                o.addProperty("printedSerialNumber", str(l, "printedSerialNumber").isEmpty() ? str(l, "serialNumber") : str(l, "printedSerialNumber"));
                locks.add(o);
            }
            return Reply.ok(obj("locks", locks));
        });
        s.on("POST", "api/{}/Accounts/{}/Locks", r -> {
            JsonObject a = st.accounts.get(r.p(1));
            if (a == null || !"Admin".equals(st.roleIn(a, r.user))) return forbidden();
            JsonObject l = r.json();
            String serial = str(l, "serialNumber");
            if (serial.isEmpty()) return badRequest("serialNumber is missing.");
            if (st.locks.containsKey(serial) && !lockOpenTo(st.locks.get(serial), r.p(1)))
                return Reply.v5Error(409, "409.221", "Conflict", "The lock is registered to another account.");
            l.addProperty("account_id", r.p(1));
            st.locks.put(serial, l);
            if (st.device(serial) == null) {
                JsonObject d = st.addDevice(r.p(1), serial, "lockitron", str(l, "name").isEmpty() ? "Lock" : str(l, "name"), null);
                d.getAsJsonObject("state").addProperty("lock_state", "locked");
                d.getAsJsonObject("state").addProperty("firmware_version", str(l, "firmwareVersion"));
            }
            return new Reply(201, null, new byte[0]);
        });
        s.on("PUT", "api/{}/Accounts/{}/Locks/{}", r -> {
            JsonObject l = st.locks.get(r.p(2));
            if (l == null || !str(l, "account_id").equals(r.p(1))) return notFound("The lock");
            JsonObject req = r.json();
            for (Map.Entry<String, JsonElement> e : req.entrySet()) l.add(e.getKey(), e.getValue());
            JsonObject d = st.device(r.p(2));
            if (d != null && req.has("name")) d.addProperty("name", str(req, "name"));
            if (d != null && req.has("lockedDirection")) d.getAsJsonObject("state").addProperty("locked_direction", str(req, "lockedDirection"));
            st.queuePipeRequest(r.p(2), "UPDATE_LOCK");
            return Reply.noContent();
        });
        s.on("DELETE", "api/{}/Accounts/{}/Locks/{}", r -> {
            JsonObject l = st.locks.get(r.p(2));
            if (l == null || !str(l, "account_id").equals(r.p(1))) return notFound("The lock");
            st.locks.remove(r.p(2));
            st.devices.remove(r.p(2));
            return Reply.noContent();
        });
        s.on("PUT", "api/{}/Accounts/{}/Devices/{}/Locks", r -> {
            String a = r.p(2), b = r.field("serialNumber");
            String lock = st.locks.containsKey(a) ? a : b, hub = lock.equals(a) ? b : a;
            JsonObject l = lock == null ? null : st.locks.get(lock);
            if (l == null || st.device(hub) == null) return notFound("The lock or hub");
            l.addProperty("hub", hub);
            JsonObject d = st.device(lock);
            if (d != null) d.addProperty("parent_device_id", hub);
            return Reply.noContent();
        });
        s.on("POST", "api/{}/Accounts/{}/Devices/{}/LockState", r -> {
            if (st.device(r.p(2)) == null) return notFound("The hub");
            st.postedMessages(r.p(2)).add(obj("lockState", new com.google.gson.JsonPrimitive(CloudState.isoNow())));
            st.queuePipeRequest(r.p(2), "GET_STATE");
            return new Reply(202, null, new byte[0]);
        });
        s.on("POST", "api/{}/Accounts/{}/Devices/{}/Messages", r -> {
            if (st.device(r.p(2)) == null) return notFound("The hub");
            JsonObject m = r.json();
            m.addProperty("received_at", CloudState.isoNow());
            st.postedMessages(r.p(2)).add(m);
            return new Reply(202, null, new byte[0]);
        });
        s.on("GET", "api/{}/Accounts/{}/Devices/{}/Messages/{}", r -> {
            if (st.device(r.p(2)) == null) return notFound("The lock");
            return Reply.ok(st.takeLockMessage(r.p(2)));
        });

        // ---- event history
        s.on("GET", "api/v5/Accounts/{}/EventHistory", r -> {
            if (account(st, r, false) == null) return notFound("The account");
            int page = r.q("pageNumber") == null ? 1 : Integer.parseInt(r.q("pageNumber"));
            int size = r.q("pageSize") == null ? 100 : Integer.parseInt(r.q("pageSize"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject e : st.events) if (str(e, "account_id").equals(r.p(0))) mine.add(e);
            // a camera's recorded clips are its motion events in the history, under the clip's id
            for (JsonObject d : st.devicesOf(r.p(0)))
                for (JsonObject c : st.clips.getOrDefault(str(d, "serial_number"), new ArrayList<>())) {
                    JsonObject e = new JsonObject();
                    e.addProperty("id", str(c, "id"));
                    e.addProperty("device_id", str(d, "serial_number"));
                    e.addProperty("device_name", str(d, "name"));
                    e.addProperty("device_state", str(c, "event_type"));
                    e.addProperty("event_type", "myq_camera_statechange");
                    e.addProperty("event_at", str(c, "date"));
                    mine.add(e);
                }
            mine.sort((x, y) -> str(y, "event_at").compareTo(str(x, "event_at")));
            JsonArray items = new JsonArray();
            for (int i = Math.max(0, (page - 1) * size); i < Math.min(mine.size(), page * size); i++) items.add(V4Routes.clean(mine.get(i)));
            JsonObject o = obj("items", items);
            o.addProperty("count", mine.size());
            return Reply.ok(o);
        });
        s.on("GET", "api/v5/Accounts/{}/EventHistory/{}", r -> {
            for (JsonObject e : st.events) if (str(e, "id").equals(r.p(1)) && str(e, "account_id").equals(r.p(0))) return Reply.ok(V4Routes.clean(e));
            return notFound("The event");
        });
        s.on("DELETE", "api/v5/Accounts/{}/EventHistory", r -> {
            if (account(st, r, false) == null) return notFound("The account");
            st.events.removeIf(e -> str(e, "account_id").equals(r.p(0)));
            return Reply.noContent();
        });

        // ---- scenes and their notifications (alerts)
        s.on("GET", "api/v5/Accounts/{}/Scenes", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject x : st.scenes.values()) if (str(x, "_account").equals(r.p(0))) items.add(V4Routes.clean(x));
            return Reply.ok(obj("items", items));
        });
        s.on("POST", "api/v5/Accounts/{}/Scenes", r -> {
            if (account(st, r, false) == null) return notFound("The account");
            JsonObject x = scene(r.json(), "scene-" + st.newId(), r.p(0));
            st.scenes.put(str(x, "id"), x);
            return Reply.json(201, V4Routes.clean(x));
        });
        s.on("PUT", "api/v5/Accounts/{}/Scenes/{}", r -> {
            JsonObject old = st.scenes.get(r.p(1));
            if (old == null || !str(old, "_account").equals(r.p(0))) return notFound("The scene");
            st.scenes.put(r.p(1), scene(r.json(), r.p(1), r.p(0)));
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/Accounts/{}/Scenes/{}", r -> {
            JsonObject old = st.scenes.get(r.p(1));
            if (old == null || !str(old, "_account").equals(r.p(0))) return notFound("The scene");
            st.scenes.remove(r.p(1));
            st.notifications.remove(r.p(1));
            return Reply.noContent();
        });
        s.on("GET", "api/v5/Accounts/{}/Scenes/{}/Notifications", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject x : st.notifications.getOrDefault(r.p(1), new java.util.LinkedHashMap<>()).values()) items.add(x);
            JsonObject o = obj("items", items);
            o.addProperty("count", items.size());
            return Reply.ok(o);
        });
        s.on("POST", "api/v5/Accounts/{}/Scenes/{}/Notifications", r -> {
            JsonObject x = alert(r.json(), "alert-" + st.newId());
            st.notifications.computeIfAbsent(r.p(1), k -> new java.util.LinkedHashMap<>()).put(str(x, "id"), x);
            return Reply.json(201, x);
        });
        s.on("PUT", "api/v5/Accounts/{}/Scenes/{}/Notifications/{}", r -> {
            Map<String, JsonObject> m = st.notifications.get(r.p(1));
            if (m == null || !m.containsKey(r.p(2))) return notFound("The notification");
            m.put(r.p(2), alert(r.json(), r.p(2)));
            return Reply.noContent();
        });
        s.on("DELETE", "api/v5/Accounts/{}/Scenes/{}/Notifications/{}", r -> {
            Map<String, JsonObject> m = st.notifications.get(r.p(1));
            return m == null || m.remove(r.p(2)) == null ? notFound("The notification") : Reply.noContent();
        });
        s.on("POST", "api/v5/Accounts/{}/Scenes/{}/Notifications/{}/Test", r -> {
            Map<String, JsonObject> m = st.notifications.get(r.p(1));
            if (m == null || !m.containsKey(r.p(2))) return notFound("The notification");
            st.notice("alerttest", r.user, str(m.get(r.p(2)), "display_name"));
            return Reply.noContent();
        });

        // ---- partners (account linking)
        s.on("GET", "api/v5/Partners", r -> Reply.ok(obj("Partners", V4Routes.partnerList(st, r.user))));
        s.on("POST", "api/v5/Partners/{}/Link", r -> {
            JsonObject p = partner(st, r.p(0));
            if (p == null) return notFound("The partner");
            String url = r.base + "/partner/authorize?partner=" + str(p, "PartnerId");
            return Reply.ok(obj("AuthenticationUrl", new com.google.gson.JsonPrimitive(url)));
        });
        s.on("GET", "api/v5/Accounts/{}/Partners/{}/OAuth", r -> {
            JsonObject p = partner(st, r.p(1));
            if (p == null) return notFound("The partner");
            V4Routes.pair(p, r.user, true);
            return Reply.ok(V4Routes.authCode(st, r.user, str(p, "PartnerId"), r.q("code"), r.q("state")));
        });
        s.on("DELETE", "api/v5/Partners/{}", r -> {
            JsonObject p = partner(st, r.p(0));
            if (p == null) return notFound("The partner");
            V4Routes.pair(p, r.user, false);
            return Reply.noContent();
        });

        // ---- learning a door opener or a sensor on a hub
        s.on("GET", "api/v5/Learn/Questions", r -> {
            JsonObject q = st.nextQuestion(V4Routes.answers(r.q("responses")));
            JsonObject o = new JsonObject();
            if (q.has("codes")) o.add("codes_matching_answers", q.get("codes"));
            if (q.has("id")) {
                o.addProperty("question_id", q.get("id").getAsInt());
                o.addProperty("question_text", str(q, "text"));
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(q, "responses")) {
                    JsonObject x = new JsonObject();
                    x.addProperty("id", e.getAsJsonObject().get("id").getAsInt());
                    x.addProperty("text", str(e.getAsJsonObject(), "text"));
                    list.add(x);
                }
                o.add("responses", list);
            }
            return Reply.ok(o);
        });
        s.on("GET", "api/v5/Accounts/{}/Devices/{}/Learn/Devices", r -> {
            if (device(st, r, r.p(1)) == null) return notFound("The hub");
            return Reply.ok(obj("programmable_devices", arr(st.data, "programmable_devices")));
        });
        s.on("POST", "api/v5/Accounts/{}/Devices/{}/Learn", r -> {
            JsonObject hub = device(st, r, r.p(1));
            if (hub == null) return notFound("The hub");
            st.startLearning(str(hub, "serial_number"), r.field("response_ids"));
            return Reply.noContent();
        });
        s.on("GET", "api/v5/Accounts/{}/Devices/{}/Learn", r -> {
            JsonObject hub = device(st, r, r.p(1));
            if (hub == null) return notFound("The hub");
            JsonObject w = st.learnStatus(str(hub, "serial_number"), r.user), o = new JsonObject();
            o.addProperty("status", str(w, "status"));
            o.addProperty("progress", w.get("progress").getAsFloat());
            o.addProperty("status_message", str(w, "status_message"));
            o.addProperty("paused_message", str(w, "paused_message"));
            o.addProperty("paused_action_text", str(w, "paused_action_text"));
            return Reply.ok(o);
        });
        s.on("PUT", "api/v5/Accounts/{}/Devices/{}/Learn", r -> {
            JsonObject hub = device(st, r, r.p(1));
            return hub != null && st.continueLearning(str(hub, "serial_number")) ? Reply.noContent() : notFound("A paused learning");
        });
        s.on("DELETE", "api/v5/Accounts/{}/Devices/{}/Learn", r -> {
            JsonObject hub = device(st, r, r.p(1));
            return hub != null && st.cancelLearning(str(hub, "serial_number")) ? Reply.noContent() : notFound("A learning");
        });
        s.on("POST", "api/v5/Accounts/{}/Devices/{}/Learn/Sensor", r -> {
            JsonObject hub = device(st, r, r.p(1));
            if (hub == null) return notFound("The hub");
            st.startSensorLearning(str(hub, "serial_number"));
            return Reply.ok(obj("ready_to_learn", new com.google.gson.JsonPrimitive(true)));
        });
        s.on("GET", "api/v5/Accounts/{}/Devices/{}/Learn/Sensor", r -> {
            JsonObject hub = device(st, r, r.p(1));
            if (hub == null) return notFound("The hub");
            return Reply.ok(obj("is_connected", new com.google.gson.JsonPrimitive(st.sensorConnected(str(hub, "serial_number")))));
        });
    }

    // ---- helpers -------------------------------------------------------------------------

    /** The account in the first path parameter when the user belongs to it (as Admin when asked). */
    private static JsonObject account(CloudState st, Req r, boolean admin) {
        JsonObject a = st.accounts.get(r.p(0));
        String role = st.roleIn(a, r.user);
        return role == null || (admin && !role.equals("Admin")) ? null : a;
    }

    /** A device the user may see, by serial number (the app's device id) or MyQ id. */
    private static JsonObject device(CloudState st, Req r, String id) {
        return V4Routes.visible(st, r, id);
    }

    /** A lock the account may list or add: its own, or one no account has registered yet. */
    private static boolean lockOpenTo(JsonObject lock, String accountId) {
        String owner = str(lock, "account_id");
        return owner.isEmpty() || owner.equals(accountId);
    }

    private static JsonObject partner(CloudState st, String idOrName) {
        for (JsonObject p : st.partners.values())
            if (str(p, "PartnerId").equals(idOrName) || str(p, "PartnerName").equalsIgnoreCase(idOrName)) return p;
        return null;
    }

    private static JsonObject timeZone(CloudState st, String id) {
        for (JsonElement e : arr(st.data, "timezones")) if (str(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        return o;
    }

    /** A scene as posted, with the fields the app's StructureAdapter reads always present. */
    private static JsonObject scene(JsonObject x, String id, String account) {
        x.addProperty("id", id);
        x.addProperty("_account", account);
        if (!x.has("name")) x.addProperty("name", "");
        if (!x.has("is_enabled")) x.addProperty("is_enabled", true);
        if (!x.has("timezone")) x.addProperty("timezone", "");
        for (String k : new String[]{"notification_types", "device_states", "schedules"}) if (!x.has(k)) x.add(k, new JsonArray());
        return x;
    }

    /** A notification rule as posted, with id, display_name and is_enabled always present (and its subscription type for a Nest smart alert). */
    private static JsonObject alert(JsonObject x, String id) {
        x.addProperty("id", id);
        if (!x.has("display_name")) x.addProperty("display_name", "");
        if (!x.has("is_enabled")) x.addProperty("is_enabled", true);
        // A rule with a Nest structure is a Nest smart alert subscription.
        if (x.has("details") && x.getAsJsonObject("details").has("nest_smart_alert")) x.addProperty("subscription_notification_type", "NestSmartAlertSubscription");
        return x;
    }

    /** Moves a user to a new e-mail address: the users map, tokens, owned accounts and member records. */
    private static void changeEmail(CloudState st, String old, String email) {
        String key = email.toLowerCase(Locale.US);
        JsonObject u = st.users.remove(old);
        u.addProperty("Email", email);
        u.remove("PendingEmail");
        u.remove("EmailCode");
        st.users.put(key, u);
        for (Map<String, String> tokens : java.util.Arrays.asList(st.securityTokens, st.accessTokens, st.refreshTokens))
            for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(old)) e.setValue(key);
        for (JsonObject a : st.accounts.values()) if (str(a, "Owner").equalsIgnoreCase(old)) a.addProperty("Owner", key);
        for (List<JsonObject> l : st.members.values()) for (JsonObject m : l) if (str(m, "Email").equalsIgnoreCase(old)) m.addProperty("Email", email);
    }
}
