// Stands in for the cloud service: its in-memory state (users, accounts, devices, events, rules, scenes, locks, learning, partners) and the rules that change it.
package com.veldetro.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the stand-in knows. Public maps may be read and changed by tests (hold the object's
 * lock while the server runs). Devices are kept in the v5 wire shape (serial_number, device_type,
 * name, state{door_state, lamp_state, lock_state, online ...}) plus account_id and myq_device_id;
 * v4 answers are computed from the same records.
 */
public final class CloudState {

    /** A device change under way: a door reads "opening" until the second poll or the time runs out. */
    private static final class Pending {
        final String serial;
        final String key;
        final String finalValue;
        final long due;
        final String by;
        int polls;

        Pending(String serial, String key, String finalValue, long due, String by) {
            this.serial = serial;
            this.key = key;
            this.finalValue = finalValue;
            this.due = due;
            this.by = by;
        }
    }

    public static final String RESOURCE = "cloud-state.json";
    public static final String[] ROLE_NAMES = {"Admin", "Family", "Guest"};

    /** The data file as read: also holds countries, time zones, content, partners, questions, wifi networks. */
    public final JsonObject data;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> securityTokens = new HashMap<>();
    public final Map<String, String> accessTokens = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();
    /** Scope granted with each refresh token, given again on refresh. */
    public final Map<String, String> tokenScopes = new HashMap<>();
    /** How long an access token that the token endpoint issues stays valid. */
    public volatile int tokenLifetimeSeconds = 3600;
    public final Map<String, JsonObject> authCodes = new HashMap<>();
    public final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> members = new LinkedHashMap<>();
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final List<JsonObject> events = new ArrayList<>();
    public final Map<String, JsonObject> rules = new LinkedHashMap<>();
    public final Map<String, JsonObject> scenes = new LinkedHashMap<>();
    public final Map<String, Map<String, JsonObject>> notifications = new LinkedHashMap<>();
    public final Map<String, JsonObject> partners = new LinkedHashMap<>();
    public final Map<String, JsonObject> locks = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> postedLockMessages = new LinkedHashMap<>();
    public final Map<String, Deque<JsonObject>> queuedLockMessages = new LinkedHashMap<>();
    public final Map<String, JsonObject> learning = new LinkedHashMap<>();
    public final Map<String, JsonObject> smartDevices = new LinkedHashMap<>();
    public final Map<String, JsonObject> nestCameras = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> clips = new LinkedHashMap<>();
    public final Map<String, String> streamSessions = new LinkedHashMap<>();
    public final List<JsonObject> sentNotices = new ArrayList<>();
    public final JsonObject hubLocal;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Pending> pending = new ArrayList<>();
    /** Time after which a transition ends even without a poll. */
    public long transitionMillis = 2000;
    private int nextId = 1000;

    public CloudState(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (!u.has("Id")) u.addProperty("Id", "user-" + newId());
            users.put(str(u, "Email").toLowerCase(Locale.US), u);
        }
        for (JsonElement e : arr(data, "accounts")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            List<JsonObject> m = new ArrayList<>();
            for (JsonElement x : arr(a, "Members")) m.add(x.getAsJsonObject());
            a.remove("Members");
            ownerUser(str(a, "Owner"));
            accounts.put(str(a, "Id"), a);
            members.put(str(a, "Id"), m);
        }
        int myqId = 1;
        for (JsonElement e : arr(data, "devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("myq_device_id", myqId++);
            if (!d.has("state")) d.add("state", new JsonObject());
            devices.put(str(d, "serial_number"), d);
        }
        for (JsonElement e : arr(data, "partners")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            partners.put(str(p, "PartnerId"), p);
        }
        for (JsonElement e : arr(data, "locks")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            locks.put(str(l, "serialNumber"), l);
        }
        for (JsonElement e : arr(data, "nest_cameras")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            nestCameras.put(str(c, "id"), c);
        }
        for (JsonElement e : arr(data, "clips")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            clips.computeIfAbsent(str(c, "camera"), k -> new ArrayList<>()).add(c);
        }
        hubLocal = data.has("hub_local") ? data.getAsJsonObject("hub_local").deepCopy() : new JsonObject();
        for (JsonElement e : arr(data, "two_factor_hubs")) hubButtons.put(e.getAsString(), false);
    }

    /** Reads cloud-state.json from the class path, or from stubs/cloud/src/main/resources when run from the tree. */
    public static CloudState load() {
        try (InputStream in = CloudState.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new CloudState(new JsonParser().parse(r).getAsJsonObject());
                }
            }
            Path file = Paths.get("stubs/cloud/src/main/resources", RESOURCE);
            if (!Files.exists(file)) file = Paths.get(System.getProperty("cloud.state", RESOURCE));
            return new CloudState(new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("cloud-state.json not readable", e);
        }
    }

    // ---- small helpers -------------------------------------------------------------------

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean()
                : e.getAsString().equalsIgnoreCase("true") || e.getAsString().equals("1"));
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    static String newToken() {
        return UUID.randomUUID().toString();
    }

    /** The UTC form the app's TimeFormatter and ExpirationUtils read, e.g. 2026-01-02T03:04:05.000Z. */
    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** A time in isoFormat. */
    public static String iso(long millis) {
        return isoFormat().format(new Date(millis));
    }

    static String isoNow() {
        return iso(System.currentTimeMillis());
    }

    /** Milliseconds of a time in the form iso() writes. */
    static long millis(String iso) {
        return isoFormat().parse(iso, new java.text.ParsePosition(0)).getTime();
    }

    synchronized void log(String line) {
        requests.add(line);
    }

    // ---- users and sessions ----------------------------------------------------------------

    public synchronized JsonObject user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.US));
    }

    /** "ok", "unknown", "wrong" or "inactive" for a sign-in with these credentials. */
    public synchronized String checkPassword(String email, String password) {
        JsonObject u = user(email);
        if (u == null) return "unknown";
        if (!str(u, "Password").equals(password)) return "wrong";
        return u.has("Verified") && !bool(u, "Verified") ? "inactive" : "ok";
    }

    public synchronized String issueSecurityToken(String email) {
        String t = newToken();
        securityTokens.put(t, str(user(email), "Email").toLowerCase(Locale.US));
        return t;
    }

    /** The user a security token or OAuth access token belongs to, or null. */
    public synchronized String userForTokens(String securityToken, String accessToken) {
        if (securityToken != null && securityTokens.containsKey(securityToken)) return securityTokens.get(securityToken);
        if (accessToken != null && accessTokens.containsKey(accessToken)) return accessTokens.get(accessToken);
        return null;
    }

    synchronized String features(String email) {
        JsonObject u = user(email);
        return u != null && u.has("Features") ? str(u, "Features") : "enable_v5";
    }

    /** Creates a not yet verified user; the registration code is kept as RegCode. */
    public synchronized JsonObject createUser(JsonObject request) {
        JsonObject u = request.deepCopy();
        String email = str(u, "Email").isEmpty() ? str(u, "UserName") : str(u, "Email");
        u.addProperty("Email", email);
        u.remove("UserName");
        u.addProperty("Id", "user-" + newId());
        u.addProperty("Verified", false);
        u.addProperty("RegCode", String.valueOf(100000 + nextId));
        u.addProperty("TermsAccepted", bool(u, "accepted_terms"));
        users.put(email.toLowerCase(Locale.US), u);
        return u;
    }

    // ---- accounts, members, invitations ---------------------------------------------------

    /** Accounts the user owns or has accepted an invitation to. */
    public synchronized List<JsonObject> accountsOf(String email) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : accounts.values()) if (roleIn(a, email) != null) out.add(a);
        return out;
    }

    /** "Admin" for the owner, the member's role once accepted, else null. */
    public synchronized String roleIn(JsonObject account, String email) {
        if (account == null || email == null) return null;
        if (str(account, "Owner").equalsIgnoreCase(email)) return "Admin";
        for (JsonObject m : members.getOrDefault(str(account, "Id"), new ArrayList<>()))
            if (str(m, "Email").equalsIgnoreCase(email) && bool(m, "Accepted")) return str(m, "Role");
        return null;
    }

    public synchronized String firstAccountId(String email) {
        List<JsonObject> a = accountsOf(email);
        return a.isEmpty() ? null : str(a.get(0), "Id");
    }

    public synchronized JsonObject createAccount(String owner, String name) {
        ownerUser(owner);
        JsonObject a = new JsonObject();
        a.addProperty("Id", "acc-" + newId());
        a.addProperty("Name", name);
        a.addProperty("Owner", owner);
        a.addProperty("UserAllowance", 10);
        accounts.put(str(a, "Id"), a);
        members.put(str(a, "Id"), new ArrayList<>());
        return a;
    }

    /** The service knows every account owner as a user: an owner it has no record of gets one, not yet verified. */
    private void ownerUser(String email) {
        if (user(email) != null) return;
        JsonObject u = new JsonObject();
        u.addProperty("Id", "user-" + newId());
        u.addProperty("Email", email);
        u.addProperty("Verified", false);
        users.put(email.toLowerCase(Locale.US), u);
    }

    static JsonObject roleList(String... names) {
        JsonArray items = new JsonArray();
        for (String n : names) {
            JsonObject r = new JsonObject();
            // the app reads the role from Id (InvitationsFragment) and from Name (Location2): both carry what RoleNames matches
            r.addProperty("Id", n.toLowerCase(Locale.US));
            r.addProperty("Name", n.toLowerCase(Locale.US));
            JsonArray perms = new JsonArray();
            String[] p = n.equals("Admin") ? new String[]{"control_devices", "manage_devices", "view_history", "manage_users"}
                    : n.equals("Family") ? new String[]{"control_devices", "view_history"} : new String[]{"control_devices"};
            for (String x : p) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", x);
                perms.add(o);
            }
            r.add("Permissions", perms);
            items.add(r);
        }
        JsonObject l = new JsonObject();
        l.addProperty("Count", names.length);
        l.add("Items", items);
        return l;
    }

    /** A role name from a role id or name sent by the app ("guest", "Guest"); Guest when unknown. */
    static String roleName(String idOrName) {
        for (String n : ROLE_NAMES)
            if (n.equalsIgnoreCase(idOrName)) return n;
        return "Guest";
    }

    /** AccountDetails as the app reads it: the owner sees every role (Admin first), a member only their own. */
    public synchronized JsonObject accountJson(JsonObject a, String email, boolean withUsers) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(a, "Id"));
        o.addProperty("Name", str(a, "Name"));
        o.addProperty("Email", str(a, "Owner"));
        o.addProperty("UserAllowance", a.has("UserAllowance") ? a.get("UserAllowance").getAsInt() : 10);
        String role = roleIn(a, email);
        o.add("Roles", "Admin".equals(role) ? roleList(ROLE_NAMES) : roleList(role == null ? "Guest" : role));
        if (withUsers) o.add("Users", memberList(str(a, "Id")));
        return o;
    }

    public synchronized JsonObject memberJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(m, "Id"));
        o.addProperty("Email", str(m, "Email"));
        o.addProperty("FirstName", str(m, "FirstName"));
        o.addProperty("LastName", str(m, "LastName"));
        o.addProperty("Relationship", str(m, "Relationship"));
        JsonObject inv = new JsonObject();
        inv.addProperty("Accepted", bool(m, "Accepted"));
        inv.addProperty("Expiry", str(m, "Expiry"));
        o.add("Invitation", inv);
        o.add("Roles", roleList(roleName(str(m, "Role"))));
        return o;
    }

    /** The account's users: its owner (Admin, accepted) first, then the invited members. */
    public synchronized JsonObject memberList(String accountId) {
        JsonArray items = new JsonArray();
        JsonObject a = accounts.get(accountId), u = a == null ? null : user(str(a, "Owner")), owner = new JsonObject();
        if (u != null) {
            owner.addProperty("Id", "owner-" + accountId);
            owner.addProperty("Email", str(u, "Email"));
            owner.addProperty("FirstName", str(u, "FirstName"));
            owner.addProperty("LastName", str(u, "LastName"));
            owner.addProperty("Role", "Admin");
            owner.addProperty("Accepted", true);
            items.add(memberJson(owner));
        }
        for (JsonObject m : members.getOrDefault(accountId, new ArrayList<>())) items.add(memberJson(m));
        JsonObject l = new JsonObject();
        l.addProperty("Count", items.size());
        l.add("Items", items);
        return l;
    }

    /** Adds a member with a pending invitation (Accepted false, seven days to accept). */
    public synchronized JsonObject invite(String accountId, String email, String role, String relationship) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", "link-" + newId());
        m.addProperty("Email", email);
        JsonObject u = user(email);
        m.addProperty("FirstName", u == null ? "" : str(u, "FirstName"));
        m.addProperty("LastName", u == null ? "" : str(u, "LastName"));
        m.addProperty("Relationship", relationship == null ? "" : relationship);
        m.addProperty("Role", roleName(role));
        m.addProperty("Accepted", false);
        m.addProperty("Expiry", iso(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        members.computeIfAbsent(accountId, k -> new ArrayList<>()).add(m);
        notice("invitation", email, str(accounts.get(accountId), "Name"));
        return m;
    }

    /** Pending invitations addressed to the user, in the PendingInvitation shape. */
    public synchronized JsonArray invitationsFor(String email) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : members.entrySet()) {
            JsonObject a = accounts.get(e.getKey());
            for (JsonObject m : e.getValue()) {
                if (!str(m, "Email").equalsIgnoreCase(email) || bool(m, "Accepted")) continue;
                JsonObject owner = user(str(a, "Owner"));
                JsonObject o = new JsonObject();
                o.addProperty("invitation_id", str(m, "Id"));
                o.addProperty("account_name", str(a, "Name"));
                o.addProperty("account_owner_contactname", owner == null ? "" : (str(owner, "FirstName") + " " + str(owner, "LastName")).trim());
                o.addProperty("account_owner_email", str(a, "Owner"));
                o.addProperty("role_name", str(m, "Role"));
                o.addProperty("expiration_date", str(m, "Expiry"));
                items.add(o);
            }
        }
        return items;
    }

    /** The member record with this link/invitation id, in any account. */
    public synchronized JsonObject member(String linkId) {
        for (List<JsonObject> l : members.values()) for (JsonObject m : l) if (str(m, "Id").equals(linkId)) return m;
        return null;
    }

    public synchronized boolean removeMember(String linkId) {
        for (List<JsonObject> l : members.values()) if (l.removeIf(m -> str(m, "Id").equals(linkId))) return true;
        return false;
    }

    /** Notices the cloud would send (e-mails, pushes); kept for tests to read. */
    synchronized void notice(String kind, String to, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("kind", kind);
        n.addProperty("to", to);
        n.addProperty("text", text);
        n.addProperty("at", isoNow());
        sentNotices.add(n);
    }

    // ---- devices ------------------------------------------------------------------------

    /** The v4 MyQDeviceTypeId (and v5 version) of a device_type, as the app's DeviceAdapter maps them. */
    static int typeId(String deviceType) {
        switch (deviceType.toLowerCase(Locale.US)) {
            case "ethernetgateway": case "hub": return 1;
            case "garagedooropener": return 2;
            case "lamp": return 3;
            case "gate": return 5;
            case "virtualgaragedooropener": return 7;
            case "commercialdooropener": return 9;
            case "nestcamera": return 13;
            case "camera": return 14;
            case "wifigdogateway": return 15;
            case "wifigaragedooropener": return 17;
            case "lockitron": return 18;
            default: return 0;
        }
    }

    public synchronized List<JsonObject> devicesOf(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : devices.values()) if (str(d, "account_id").equals(accountId)) out.add(d);
        return out;
    }

    /** Devices of every account the user may see. */
    public synchronized List<JsonObject> devicesFor(String email) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : accountsOf(email)) out.addAll(devicesOf(str(a, "Id")));
        return out;
    }

    public synchronized JsonObject device(String serialOrMyqId) {
        JsonObject d = devices.get(serialOrMyqId);
        if (d != null) return d;
        for (JsonObject x : devices.values())
            if (str(x, "myq_device_id").equals(serialOrMyqId) || str(x, "serial_number").equalsIgnoreCase(serialOrMyqId)) return x;
        return null;
    }

    public synchronized JsonObject addDevice(String accountId, String serial, String type, String name, String parent) {
        JsonObject d = new JsonObject();
        d.addProperty("serial_number", serial);
        d.addProperty("account_id", accountId);
        d.addProperty("device_family", family(type));
        d.addProperty("device_platform", "myq");
        d.addProperty("device_type", type);
        d.addProperty("name", name);
        if (parent != null) d.addProperty("parent_device_id", parent);
        int max = 0;
        for (JsonObject x : devices.values()) max = Math.max(max, x.get("myq_device_id").getAsInt());
        d.addProperty("myq_device_id", max + 1);
        JsonObject s = new JsonObject();
        s.addProperty("online", true);
        s.addProperty("last_update", isoNow());
        if (family(type).equals("garagedoor") || type.equals("gate")) s.addProperty("door_state", "closed");
        if (type.equals("lamp")) s.addProperty("lamp_state", "off");
        d.add("state", s);
        devices.put(serial, d);
        return d;
    }

    static String family(String type) {
        String t = type.toLowerCase(Locale.US);
        if (t.contains("gateway") || t.equals("hub")) return "gateway";
        if (t.contains("garagedoor") || t.contains("dooropener")) return "garagedoor";
        if (t.equals("lockitron")) return "lock";
        if (t.contains("camera")) return "camera";
        return t;
    }

    /** The device as v5 answers it (a copy, with transitions advanced by this read). */
    public synchronized JsonObject deviceJson(JsonObject d) {
        return d.deepCopy();
    }

    /**
     * Runs an action on a device: open/close (door, gate: opening/closing, then open/closed),
     * stop, turnon/turnoff (lamp), lock/unlock. Returns false for an action the device does not have.
     */
    public synchronized boolean command(JsonObject d, String action, String by) {
        JsonObject s = d.getAsJsonObject("state");
        String a = action.toLowerCase(Locale.US).replace("_", "");
        boolean door = s.has("door_state");
        switch (a) {
            case "open":
            case "close":
                if (!door) return false;
                String target = a.equals("open") ? "open" : "closed";
                if (str(s, "door_state").equals(target)) return true;
                change(d, "door_state", a.equals("open") ? "opening" : "closing", null);
                pending.removeIf(p -> p.serial.equals(str(d, "serial_number")));
                pending.add(new Pending(str(d, "serial_number"), "door_state", target, System.currentTimeMillis() + transitionMillis, by));
                return true;
            case "stop":
                if (!door) return false;
                pending.removeIf(p -> p.serial.equals(str(d, "serial_number")));
                change(d, "door_state", "stopped", by);
                return true;
            case "turnon":
            case "turnoff":
            case "on":
            case "off":
                if (!s.has("lamp_state")) return false;
                change(d, "lamp_state", a.endsWith("on") ? "on" : "off", by);
                return true;
            case "lock":
            case "unlock":
                if (!s.has("lock_state")) return false;
                change(d, "lock_state", a.equals("lock") ? "locked" : "unlocked", by);
                return true;
            default:
                return false;
        }
    }

    /** Sets one state value; a non-null "by" records a finished change as an event. */
    private void change(JsonObject d, String key, String value, String by) {
        JsonObject s = d.getAsJsonObject("state");
        s.addProperty(key, value);
        s.addProperty("last_update", isoNow());
        if (key.equals("door_state")) s.addProperty("last_status", isoNow());
        if (by != null) recordEvent(d, value, by);
    }

    public synchronized JsonObject recordEvent(JsonObject d, String newState, String by) {
        JsonObject e = new JsonObject();
        e.addProperty("id", "evt-" + newId());
        e.addProperty("device_id", str(d, "serial_number"));
        e.addProperty("device_name", str(d, "name"));
        e.addProperty("device_state", newState);
        e.addProperty("device_type", str(d, "device_type"));
        e.addProperty("event_at", isoNow());
        e.addProperty("event_by", by);
        e.addProperty("event_type", "statechange");
        e.addProperty("place", str(accounts.get(str(d, "account_id")), "Name"));
        e.addProperty("account_id", str(d, "account_id"));
        e.addProperty("myq_device_id", str(d, "myq_device_id"));
        events.add(0, e);
        return e;
    }

    /** Ends transitions whose time is up; called before every request. */
    public synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (now >= p.due) finish(p, it);
        }
    }

    /** A device read by the app: a transition ends on the second poll after the command. */
    public synchronized void poll() {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
            Pending p = it.next();
            if (++p.polls >= 2) finish(p, it);
        }
    }

    /** Ends every transition at once (tests). */
    public synchronized void settle() {
        for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) finish(it.next(), it);
    }

    private void finish(Pending p, Iterator<Pending> it) {
        it.remove();
        JsonObject d = devices.get(p.serial);
        if (d != null) change(d, p.key, p.finalValue, p.by);
    }

    /** v4 door state numbers: 1 open, 2 closed, 3 stopped, 4 opening, 5 closing, 8 moving. */
    static String doorNumber(String state) {
        switch (state) {
            case "open": return "1";
            case "closed": return "2";
            case "stopped": return "3";
            case "opening": return "4";
            case "closing": return "5";
            case "moving": return "8";
            default: return "0";
        }
    }

    /** The v4 attribute list of a device, computed from its state plus the attributes set through v4. */
    public synchronized JsonArray v4Attributes(JsonObject d) {
        Map<String, String> a = new LinkedHashMap<>();
        JsonObject s = d.getAsJsonObject("state");
        a.put("desc", str(d, "name"));
        a.put("online", bool(s, "online") || !s.has("online") ? "True" : "False");
        if (s.has("door_state")) a.put("doorstate", doorNumber(str(s, "door_state")));
        if (s.has("lamp_state")) a.put("lightstate", str(s, "lamp_state").equals("on") ? "1" : "0");
        if (s.has("lock_state")) a.put("lockstate", str(s, "lock_state"));
        if (s.has("firmware_version")) a.put("fwver", str(s, "firmware_version"));
        if (s.has("learn_mode")) a.put("learnmodestate", bool(s, "learn_mode") ? "1" : "0");
        // The hub the device hangs under (its ConnectServerDeviceId), and the state flags the v4 tiles read, 1 or 0.
        if (d.has("parent_device_id")) a.put("gatewayID", str(d, "parent_device_id"));
        String[][] flags = {{"myqmonitormode", "monitor_only_mode"}, {"isunattendedcloseallowed", "is_unattended_close_allowed"},
                {"dpsbatterystate", "dps_low_battery_mode"}, {"is_gdo_lock_connected", "gdo_lock_connected"}};
        for (String[] f : flags) if (s.has(f[1])) a.put(f[0], bool(s, f[1]) ? "1" : "0");
        JsonObject extra = d.getAsJsonObject("v4_attributes");
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) a.put(e.getKey(), e.getValue().getAsString());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> e : a.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("AttributeDisplayName", e.getKey());
            o.addProperty("Value", e.getValue());
            o.addProperty("UpdatedTime", v4Time(d, e.getKey()));
            out.add(o);
        }
        return out;
    }

    /** When a v4 attribute last changed, in milliseconds: the door's last_status for doorstate, else the state's last_update. */
    public synchronized String v4Time(JsonObject d, String name) {
        JsonObject s = d.getAsJsonObject("state");
        String key = name.equalsIgnoreCase("doorstate") && s.has("last_status") ? "last_status" : "last_update";
        return String.valueOf(s.has(key) ? millis(str(s, key)) : System.currentTimeMillis());
    }

    /** The v4 attribute value of one name, or null when the device has no such attribute. */
    public synchronized String v4Attribute(JsonObject d, String name) {
        for (JsonElement e : v4Attributes(d))
            if (str(e.getAsJsonObject(), "AttributeDisplayName").equalsIgnoreCase(name)) return str(e.getAsJsonObject(), "Value");
        return null;
    }

    /**
     * Sets a v4 attribute: desireddoorstate (1 open, 0 or 2 close), desiredlightstate (1 on, 0 off)
     * and desc (the name) act on the device; any other name is stored as given.
     */
    public synchronized void setV4Attribute(JsonObject d, String name, String value, String by) {
        switch (name.toLowerCase(Locale.US)) {
            case "desireddoorstate":
                command(d, value.equals("1") ? "open" : "close", by);
                break;
            case "desiredlightstate":
                command(d, value.equals("1") ? "turnon" : "turnoff", by);
                break;
            case "desc":
                d.addProperty("name", value);
                break;
            case "desiredlearnmode": // a hub enters (1) or leaves (0) learn mode at once
                d.getAsJsonObject("state").addProperty("learn_mode", value.equals("1"));
                break;
            default:
                if (!d.has("v4_attributes")) d.add("v4_attributes", new JsonObject());
                d.getAsJsonObject("v4_attributes").addProperty(name, value);
        }
    }

    /** The learn button of a new device is pressed: a hub in learn mode adds it under itself and leaves learn mode. */
    public synchronized JsonObject pressLearnButton(String hub, String serial, String type, String name) {
        JsonObject h = device(hub);
        if (!"1".equals(v4Attribute(h, "learnmodestate"))) return null;
        h.getAsJsonObject("state").addProperty("learn_mode", false);
        return addDevice(str(h, "account_id"), serial, type, name, str(h, "serial_number"));
    }

    // ---- locks: the encrypted pipe relayed through a hub --------------------------------------

    /** What the app posted for a hub to relay to a lock, oldest first. */
    public synchronized List<JsonObject> postedMessages(String hub) {
        return postedLockMessages.computeIfAbsent(hub, k -> new ArrayList<>());
    }

    /**
     * Queues a lock's message for the app's next poll of this hub, in the CommandResponse shape
     * (commandCode, payload, readNonce, requestId; pendingCount is filled when it is read).
     */
    public synchronized void queueLockMessage(String hub, JsonObject message) {
        queuedLockMessages.computeIfAbsent(hub, k -> new ArrayDeque<>()).add(message);
    }

    /** The cloud's request for a lock (a state read or a settings change), relayed by the app's next poll. */
    public synchronized void queuePipeRequest(String lock, String commandCode) {
        JsonObject m = new JsonObject();
        m.addProperty("commandCode", commandCode);
        m.addProperty("payload", newToken().replace("-", "").toUpperCase(Locale.US));
        m.addProperty("readNonce", newToken().replace("-", "").substring(0, 16).toUpperCase(Locale.US));
        m.addProperty("requestId", newToken());
        queueLockMessage(lock, m);
    }

    /** The next queued message, or an empty one (no requestId) when none waits. */
    synchronized JsonObject takeLockMessage(String hub) {
        Deque<JsonObject> q = queuedLockMessages.computeIfAbsent(hub, k -> new ArrayDeque<>());
        JsonObject m = q.isEmpty() ? new JsonObject() : q.poll().deepCopy();
        m.addProperty("pendingCount", String.valueOf(q.size()));
        for (String k : new String[]{"commandCode", "payload", "readNonce", "requestId"}) if (!m.has(k)) m.addProperty(k, "");
        return m;
    }

    // ---- learning a door opener on a hub -----------------------------------------------------

    /**
     * The next brand question after the given answers (question ids follow "next" in the data),
     * or, when the answers end the walk, the codes that match them.
     */
    public synchronized JsonObject nextQuestion(List<String> answers) {
        JsonArray qs = arr(data, "questions");
        if (qs.size() == 0) return new JsonObject();
        JsonObject q = qs.get(0).getAsJsonObject();
        for (String answer : answers) {
            JsonObject chosen = null;
            for (JsonElement r : arr(q, "responses")) if (str(r.getAsJsonObject(), "id").equals(answer)) chosen = r.getAsJsonObject();
            if (chosen == null) continue;
            JsonObject next = null;
            for (JsonElement x : qs) if (str(x.getAsJsonObject(), "id").equals(str(chosen, "next"))) next = x.getAsJsonObject();
            if (next == null) {
                JsonObject done = new JsonObject();
                done.add("codes", chosen.has("codes") ? chosen.get("codes") : new JsonArray());
                return done;
            }
            q = next;
        }
        return q;
    }

    /** Starts learning on a hub: Processing, then PendingUser (press the learn button), then Succeeded. */
    public synchronized JsonObject startLearning(String hub, String responseIds) {
        JsonObject w = new JsonObject();
        w.addProperty("status", "Processing");
        w.addProperty("progress", 0f);
        w.addProperty("response_ids", responseIds);
        w.addProperty("continued", false);
        learning.put(hub, w);
        return w;
    }

    /** One status poll: progress moves by half; the end of each phase moves to the next status. */
    public synchronized JsonObject learnStatus(String hub, String by) {
        JsonObject w = learning.get(hub);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("status", "Unknown");
            w.addProperty("progress", 0f);
            return w;
        }
        if (str(w, "status").equals("Processing")) {
            float p = w.get("progress").getAsFloat() + 0.5f;
            w.addProperty("progress", Math.min(p, 1f));
            w.addProperty("status_message", bool(w, "continued") ? "Learning the door opener" : "Getting ready to learn");
            if (p >= 1f && !bool(w, "continued")) {
                w.addProperty("status", "PendingUser");
                w.addProperty("paused_message", "Press and release the learn button on the door opener, then continue.");
                w.addProperty("paused_action_text", "Continue");
            } else if (p >= 1f) {
                w.addProperty("status", "Succeeded");
                JsonObject h = device(hub);
                if (h != null) {
                    String serial = "VG" + newId() + "000000";
                    addDevice(str(h, "account_id"), serial, "virtualgaragedooropener", "Garage Door " + newId(), str(h, "serial_number"));
                    w.addProperty("learned_device", serial);
                }
            }
        }
        return w;
    }

    public synchronized boolean continueLearning(String hub) {
        JsonObject w = learning.get(hub);
        if (w == null || !str(w, "status").equals("PendingUser")) return false;
        w.addProperty("status", "Processing");
        w.addProperty("progress", 0f);
        w.addProperty("continued", true);
        w.remove("paused_message");
        w.remove("paused_action_text");
        return true;
    }

    public synchronized boolean cancelLearning(String hub) {
        JsonObject w = learning.get(hub);
        if (w == null) return false;
        w.addProperty("status", "Cancelled");
        return true;
    }

    /** Sensor pairing, asked of a hub or a door under it: the sensor has signalled the hub since learning started. */
    public synchronized boolean sensorConnected(String serial) {
        JsonObject d = device(serial);
        String hub = d != null && !str(d, "parent_device_id").isEmpty() ? str(d, "parent_device_id") : serial;
        JsonObject w = learning.get("sensor:" + hub);
        return w != null && bool(w, "signalled");
    }

    /** The door sensor in the hub's range signals it (its pull tab is pulled). */
    public synchronized void sensorSignals(String hub) {
        learning.computeIfAbsent("sensor:" + hub, k -> new JsonObject()).addProperty("signalled", true);
    }

    public synchronized void startSensorLearning(String hub) {
        learning.put("sensor:" + hub, new JsonObject());
    }

    /** Hubs that register only once their own button was pressed (two-factor), by serial: pressed yet. */
    public final Map<String, Boolean> hubButtons = new LinkedHashMap<>();

    /** The user presses the button on a hub; false when that hub asks for no press. */
    public synchronized boolean pressHubButton(String serial) {
        if (!hubButtons.containsKey(serial)) return false;
        hubButtons.put(serial, true);
        return true;
    }

    /** True while registering this hub still waits for its button. */
    public synchronized boolean awaitsHubButton(String serial) {
        return Boolean.FALSE.equals(hubButtons.get(serial));
    }

    // ---- lists the app shows ---------------------------------------------------------------

    /** Push channels a registered phone listens to: the user, each account and each device. */
    public synchronized JsonArray channels(String email) {
        JsonArray c = new JsonArray();
        JsonObject u = user(email);
        c.add("user_" + str(u, "Id"));
        for (JsonObject a : accountsOf(email)) c.add("account_" + str(a, "Id"));
        for (JsonObject d : devicesFor(email)) c.add("device_" + str(d, "serial_number"));
        return c;
    }

    /**
     * A content payload by name (the app asks with a URL, phone number or e-mail resource as the
     * name): the data file's entry ("{base}" becomes this server's URL); else a name that already is
     * a URL, phone number or e-mail comes back as is; else a page on this server.
     */
    public synchronized String content(String name, String base) {
        JsonObject c = data.has("content") ? data.getAsJsonObject("content") : new JsonObject();
        String key = name == null ? "" : name;
        for (Map.Entry<String, JsonElement> e : c.entrySet())
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue().getAsString().replace("{base}", base);
        if (key.matches("(?i)https?://.*|.*@.*|[0-9 ()+.-]{7,}")) return key;
        try {
            return base + "/content/" + java.net.URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return base;
        }
    }

    static JsonElement orNull(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }
}
