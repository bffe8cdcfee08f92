// Stands in for the cloud service: sign-in (OAuth authorize/token), partner linking page, the hub's local setup endpoints, camera media and the web host page.
package com.veldetro.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldetro.stubs.cloud.CloudStandIn.Reply;
import com.veldetro.stubs.cloud.CloudStandIn.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.veldetro.stubs.cloud.CloudState.arr;
import static com.veldetro.stubs.cloud.CloudState.str;

final class LocalRoutes {

    /** A 24-byte MP4 "ftyp" box: enough for a player stand-in or a download check, not a playable video. */
    static final byte[] TINY_MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private LocalRoutes() {
    }

    static void register(CloudStandIn s, CloudState st) {
        // ---- sign-in for AppAuth: authorization code with PKCE, then token and refresh grants
        s.open("GET", "connect/authorize", r -> authorize(st, r, r.q("username"), r.q("password"), r.q("username") != null));
        s.open("POST", "connect/authorize", r -> authorize(st, r, r.form.get("username"), r.form.get("password"), true));
        s.open("POST", "connect/token", r -> token(st, r));

        // ---- partner linking page opened from AuthenticationUrl
        s.open("GET", "partner/authorize", r -> Reply.text(200, "text/html; charset=utf-8",
                "<html><body><h1>Link " + html(r.q("partner")) + "</h1><p>Authorization code: <b id='code'>"
                        + CloudState.newToken() + "</b></p></body></html>"));

        // ---- the hub's own setup endpoints (reached at the hub's address while on its Wi-Fi)
        s.open("GET", "jstart", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("version", st.hubLocal.has("version") ? str(st.hubLocal, "version") : "1");
            return Reply.ok(o);
        });
        s.open("GET", "jscan_results", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(st.hubLocal, "networks")) {
                JsonObject n = e.getAsJsonObject(), o = new JsonObject();
                for (String k : new String[]{"ssid", "rssi", "strength", "security", "security_val"}) {
                    JsonObject v = new JsonObject();
                    v.add("value", n.get(k));
                    o.add(k, v);
                }
                list.add(o);
            }
            return Reply.ok(V5Routes.obj("scan_results", list));
        });
        s.open("GET", "jconnect_serial", r -> {
            JsonObject v = new JsonObject();
            v.addProperty("value", str(st.hubLocal, "serial_number"));
            return Reply.ok(V5Routes.obj("serial_number", v));
        });
        s.open("GET", "jconfig_save", r -> {
            JsonObject network = null;
            for (JsonElement e : arr(st.hubLocal, "networks"))
                if (str(e.getAsJsonObject(), "ssid").equals(r.q("ssid"))) network = e.getAsJsonObject();
            boolean open = network != null && str(network, "security_val").equals("0");
            boolean ok = network != null && (open || (r.q("password") != null && r.q("password").length() >= 8));
            if (ok) {
                JsonObject saved = new JsonObject();
                for (String k : new String[]{"ssid", "security", "security_val", "password", "connect", "end"}) saved.addProperty(k, r.q(k));
                st.hubLocal.add("saved", saved);
            }
            JsonObject o = new JsonObject();
            o.addProperty("save", ok ? "ok" : "fail");
            return Reply.ok(o);
        });

        // ---- camera media: clip videos, thumbnails, live stream of a session
        s.open("GET", "camera/clips/{}", r -> new Reply(200, "video/mp4", TINY_MP4));
        s.open("GET", "camera/stream/{}", r -> st.streamSessions.containsKey(r.p(0))
                ? new Reply(200, "video/mp4", TINY_MP4) : Reply.text(404, "text/plain", "no such session"));
        s.open("GET", "camera/thumbs/{}", r -> new Reply(200, "image/jpeg", thumbnail(r.p(0))));

        // ---- web host pages the app opens in a browser, and content pages named by Content answers
        s.open("GET", "content/{}", r -> Reply.text(200, "text/html; charset=utf-8",
                "<html><body><h1>" + html(r.p(0)) + "</h1></body></html>"));
        s.open("GET", "Home/UpdateDevice", r -> Reply.text(200, "text/html; charset=utf-8",
                "<html><body><h1>Update device " + html(r.q("serialNumber")) + "</h1></body></html>"));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * The authorize endpoint: without credentials it shows a sign-in form; with the right ones it
     * redirects to redirect_uri with code and state; wrong ones show the form again with the error.
     */
    private static Reply authorize(CloudState st, Req r, String user, String password, boolean submitted) throws Exception {
        String[] keys = {"client_id", "redirect_uri", "response_type", "scope", "state", "code_challenge", "code_challenge_method", "nonce"};
        String redirect = value(r, "redirect_uri");
        if (redirect == null || value(r, "client_id") == null || !"code".equals(value(r, "response_type")))
            return Reply.text(400, "text/plain", "client_id, redirect_uri and response_type=code are needed");
        String error = "";
        if (submitted) {
            if (st.checkPassword(user, password).equals("ok")) {
                JsonObject grant = new JsonObject();
                grant.addProperty("user", str(st.user(user), "Email").toLowerCase(Locale.US));
                for (String k : keys) if (value(r, k) != null) grant.addProperty(k, value(r, k));
                String code = CloudState.newToken();
                st.authCodes.put(code, grant);
                String state = value(r, "state");
                return Reply.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                        + (state == null ? "" : "&state=" + enc(state))
                        + (value(r, "scope") == null ? "" : "&scope=" + enc(value(r, "scope"))));
            }
            error = "<p id='error'>" + V4Routes.BAD_LOGIN + "</p>";
        }
        StringBuilder hidden = new StringBuilder();
        for (String k : keys)
            if (value(r, k) != null) hidden.append("<input type='hidden' name='").append(k).append("' value='").append(html(value(r, k))).append("'/>");
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h1>Sign in</h1>" + error
                + "<form method='post' action='/connect/authorize'>" + hidden
                + "<input name='username' type='email'/><input name='password' type='password'/>"
                + "<button type='submit'>Sign in</button></form></body></html>");
    }

    private static String value(Req r, String key) {
        return r.form.containsKey(key) ? r.form.get(key) : r.q(key);
    }

    /** The token endpoint: authorization_code (PKCE checked when a challenge was sent) and refresh_token. */
    private static Reply token(CloudState st, Req r) throws Exception {
        String grantType = r.form.get("grant_type"), user, scope;
        if ("authorization_code".equals(grantType)) {
            JsonObject grant = st.authCodes.remove(String.valueOf(r.form.get("code")));
            if (grant == null) return oauthError("invalid_grant", "The code is unknown or used.");
            if (grant.has("redirect_uri") && !str(grant, "redirect_uri").equals(r.form.get("redirect_uri")))
                return oauthError("invalid_grant", "redirect_uri does not match.");
            if (grant.has("code_challenge")) {
                String verifier = String.valueOf(r.form.get("code_verifier"));
                String expected = "plain".equals(str(grant, "code_challenge_method")) ? verifier
                        : Base64.getUrlEncoder().withoutPadding().encodeToString(
                        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
                if (!expected.equals(str(grant, "code_challenge"))) return oauthError("invalid_grant", "code_verifier does not match.");
            }
            user = str(grant, "user");
            scope = str(grant, "scope");
        } else if ("refresh_token".equals(grantType)) {
            String old = String.valueOf(r.form.get("refresh_token"));
            user = st.refreshTokens.get(old); // a refresh token stays valid after use, as the app may refresh twice at once
            if (user == null) return oauthError("invalid_grant", "The refresh token is unknown.");
            scope = r.form.containsKey("scope") ? r.form.get("scope") : st.tokenScopes.getOrDefault(old, "");
        } else {
            return oauthError("unsupported_grant_type", "grant_type " + grantType + " is not served.");
        }
        String access = CloudState.newToken(), refresh = CloudState.newToken();
        st.accessTokens.put(access, user);
        st.refreshTokens.put(refresh, user);
        st.tokenScopes.put(refresh, scope);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", st.tokenLifetimeSeconds);
        o.addProperty("refresh_token", refresh);
        if (!scope.isEmpty()) o.addProperty("scope", scope);
        return Reply.ok(o).header("Cache-Control", "no-store");
    }

    private static Reply oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return Reply.json(400, o);
    }

    /** Clips of a camera; a camera without any gets three motion clips the first time it is asked. */
    static List<JsonObject> clipsOf(CloudState st, String camera) {
        List<JsonObject> list = st.clips.computeIfAbsent(camera, k -> new ArrayList<>());
        if (list.isEmpty()) {
            for (int i = 1; i <= 3; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", "clip-" + st.newId());
                c.addProperty("camera", camera);
                c.addProperty("date", CloudState.iso(System.currentTimeMillis() - i * 3600_000L));
                c.addProperty("event_type", "motion");
                list.add(c);
            }
        }
        return list;
    }

    /** A clip in the app's Clip shape, with media URLs on this server. */
    static JsonObject clipJson(JsonObject c, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("date", str(c, "date"));
        o.addProperty("event_type", str(c, "event_type"));
        o.addProperty("is_finalized", "true");
        o.addProperty("thumb_url", base + "/camera/thumbs/" + str(c, "id") + ".jpg");
        o.addProperty("video_url", base + "/camera/clips/" + str(c, "id") + ".mp4");
        return o;
    }

    /** A small JPEG made at run time, its colour taken from the clip id. */
    static byte[] thumbnail(String id) throws Exception {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (id.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
