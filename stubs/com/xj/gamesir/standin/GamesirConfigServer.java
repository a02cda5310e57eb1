package com.xj.gamesir.standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the Gamesir vendor's config server, which is not rebuilt: on loopback it
 * answers the SDK's two actions, "connectmodel" with the config it was given and
 * "collect_joystick_active_sdk" (the usage report) with status 1, and keeps every form it was sent.
 * Point FloatWindowConfig.SERVER_URL at url() to use it.
 */
public class GamesirConfigServer {
    private final JSONObject config = new JSONObject();
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;

    /**
     * @param forbidden      the support mode: 0 all devices, 1 none, 2 Gamesir pads only
     * @param connect        the connection modes, e.g. "hid"
     * @param gamesirList    the known pads, a JSON array of {driveName, keyName, vid, pid}
     * @param limitReconnect above 0, the SDK asks no more
     */
    public GamesirConfigServer(int forbidden, String[] connect, String gamesirList, int limitReconnect) throws Exception {
        config.put("status", 1);
        config.put("forbidden", forbidden);
        config.put("connect", new JSONArray(connect));
        config.put("gamesirList", new JSONArray(gamesirList));
        config.put("limit_reconnect", limitReconnect);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clientapi/", exchange -> {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            requests.add(form);
            String answer;
            if ("connectmodel".equals(form.get("action"))) {
                answer = config.toString();
            } else if ("collect_joystick_active_sdk".equals(form.get("action"))) {
                answer = "{\"status\":1}";
            } else {
                answer = "{\"status\":0}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/clientapi/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Every form received, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<Map<String, String>>(requests);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
