/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server on this
 * machine (127.0.0.1, where the string db_mysql points) that answers the three services the app
 * posts to, <service>.php with a UTF-8 form, from what it is sent. It keeps its profiles in memory
 * while it runs. Started by the README's start command and by the tests that need it.
 */
package com.pelletra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceStub {
    public static final int PORT = 8765;

    private final HttpServer server;
    private final File assets;
    private final List<JSONObject> profiles = new ArrayList<JSONObject>();

    private WebServiceStub(File assets) throws IOException {
        this.assets = assets;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on PORT, reading the players files from the app's assets folder. */
    public static WebServiceStub start() throws IOException {
        return new WebServiceStub(new File("src/main/assets"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer;
        int status = 200;
        try {
            switch (service) {
                case "regUser":
                    answer = regUser(form);
                    break;
                case "setCodPushUsuario":
                    answer = setCodPushUsuario(form);
                    break;
                case "getPlayers":
                    answer = getPlayers(form);
                    break;
                default:
                    answer = null;
                    status = 404;
            }
        } catch (JSONException e) {
            answer = null;
            status = 500;
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Finds the profile of the device, or creates it with the next id. */
    private synchronized JSONObject regUser(Map<String, String> form) throws JSONException {
        String device = form.get("idDispositivo");
        if (device == null || device.isEmpty()) {
            return failure("No device id was sent");
        }
        JSONObject profile = null;
        for (JSONObject p : profiles) {
            if (p.getString("idDispositivo").equals(device)) profile = p;
        }
        if (profile == null) {
            profile = new JSONObject();
            profile.put("id", profiles.size() + 1);
            profile.put("idDispositivo", device);
            profile.put("idPush", "");
            profile.put("sistemaOperativo", form.containsKey("sistOperativo") ? form.get("sistOperativo") : "");
            profiles.add(profile);
        }
        JSONObject data = new JSONObject();
        data.put("perfilCiego", new JSONArray().put(new JSONObject(profile.toString())));
        data.put("sync_date", now());
        return success(data);
    }

    /** Stores the push id on the profile that is named. */
    private synchronized JSONObject setCodPushUsuario(Map<String, String> form) throws JSONException {
        for (JSONObject p : profiles) {
            if (String.valueOf(p.getInt("id")).equals(form.get("idPerfil"))) {
                p.put("idPush", form.containsKey("idPush") ? form.get("idPush") : "");
                return success(new JSONObject());
            }
        }
        return failure("Unknown profile: " + form.get("idPerfil"));
    }

    /** The players of the language sent, from the app's own players file (English where none). */
    private JSONObject getPlayers(Map<String, String> form) throws JSONException, IOException {
        File file = new File(assets, "players_" + form.get("lang") + ".json");
        if (!file.isFile()) file = new File(assets, "players_en.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        data.put("sync_date", now());
        return success(data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", 1).put("answerdata", data);
    }

    private static JSONObject failure(String sms) throws JSONException {
        return new JSONObject().put("success", 0).put("sms", sms);
    }
}
