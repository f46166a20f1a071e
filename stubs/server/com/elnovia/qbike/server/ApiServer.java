// Stand-in for the app's own API server (every https://<host>/api/... the app calls), which can't be had.
// Answers on 127.0.0.1 with the {code, message, data} envelope that QbikeCallback parses, computed from
// the request and in-memory state; bikes come from bikes.csv.
package com.elnovia.qbike.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    // codes of net/ResponseCode
    static final int OK = 1000;
    static final int SESSION_TIMEOUT = 1001;
    static final int ERROR = 1005;

    static final double NEAR_METRES = 1000;
    static final double SERVED_METRES = 50000;

    /** One endpoint: answers the data of a 1000 envelope, or throws ApiError for another code. */
    interface Endpoint {
        Object handle(Call call);
    }

    record Bike(String bid, String type, double lat, double lng) {
    }

    /** A bike as model/BikeInfo reads it. */
    record BikeInfo(String bid, String type, String lat, String lng, String dist) {
    }

    static class User {
        final String phone;

        User(String phone) {
            this.phone = phone;
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Bike> bikes;
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> banners = new HashMap<>();
    private Map<String, Object> latestVersion;

    public ApiServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        bikes = loadBikes(Path.of(System.getProperty("qbike.bikes", "stubs/server/bikes.csv")));

        endpoints.put("route/biz/banner/index", this::bannerIndex);
        endpoints.put("route/biz/near", this::near);
        endpoints.put("app/checkUpdate", this::checkUpdate);
    }

    public void start() {
        server.start();
        log("listening on " + url() + " with " + bikes.size() + " bikes");
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setLatestVersion(String version, String desc, String downloadUrl, int forceUpgrade) {
        latestVersion = versionInfo(version, desc, downloadUrl, forceUpgrade);
    }

    public synchronized void addBanner(int bannerPosition, String listImgPath, String targetContent, String title) {
        List<Map<String, Object>> list = banners.computeIfAbsent(bannerPosition, p -> new ArrayList<>());
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("listImgPath", listImgPath);
        banner.put("sort", list.size() + 1);
        banner.put("targetContent", targetContent);
        // BarnerActivity: 1 opens targetContent as a web page, 2 shows it as text, others only close
        boolean empty = targetContent == null || targetContent.isEmpty();
        banner.put("targetType", empty ? 0 : targetContent.startsWith("http") ? 1 : 2);
        banner.put("title", title);
        list.add(banner);
    }

    // ---- endpoints

    /** Banners added for the position, as AdsModel {list: [...]}; popupType is not told apart. */
    private Object bannerIndex(Call call) {
        int position = call.intParam("bannerPosition");
        return Map.of("list", new ArrayList<>(banners.getOrDefault(position, List.of())));
    }

    /** NearbyBike: 3 with the bikes within 1000 m, 2 when the nearest is within 50 km, 1 when farther. */
    private Object near(Call call) {
        double lat = call.doubleParam("dragLatitude");
        double lng = call.doubleParam("dragLongitude");
        List<Bike> sorted = new ArrayList<>(bikes);
        sorted.sort(Comparator.comparingDouble(b -> distance(lat, lng, b.lat(), b.lng())));
        List<BikeInfo> near = new ArrayList<>();
        for (Bike bike : sorted) {
            long dist = Math.round(distance(lat, lng, bike.lat(), bike.lng()));
            if (dist > NEAR_METRES) {
                break;
            }
            near.add(new BikeInfo(bike.bid(), bike.type(), String.valueOf(bike.lat()), String.valueOf(bike.lng()),
                    String.valueOf(dist)));
        }
        double closest = sorted.isEmpty() ? Double.MAX_VALUE
                : distance(lat, lng, sorted.get(0).lat(), sorted.get(0).lng());
        int status = !near.isEmpty() ? 3 : closest <= SERVED_METRES ? 2 : 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        data.put("closestDistance", status == 1 ? "" : String.valueOf(Math.round(closest)));
        data.put("bikes", near);
        return data;
    }

    /** UpdateInfo: the version set by setLatestVersion, else "0", which no app version is older than. */
    private Object checkUpdate(Call call) {
        return latestVersion != null ? latestVersion : versionInfo("0", "", "", 0);
    }

    // ---- helpers

    private static Map<String, Object> versionInfo(String version, String desc, String downloadUrl, int forceUpgrade) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", version);
        info.put("desc", desc);
        info.put("downloadUrl", downloadUrl);
        info.put("forceUpgrade", forceUpgrade);
        return info;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static List<Bike> loadBikes(Path file) {
        List<Bike> list = new ArrayList<>();
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] f = line.split(",");
                if (f.length == 4) {
                    list.add(new Bike(f[0].trim(), f[1].trim(), Double.parseDouble(f[2].trim()),
                            Double.parseDouble(f[3].trim())));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("bikes file " + file.toAbsolutePath(), e);
        }
        return list;
    }

    static void log(String line) {
        System.out.println("[ApiServer] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = path.startsWith("/api/") ? endpoints.get(path.substring(5)) : null;
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            if (endpoint == null) {
                status = 404;
                throw new ApiError(ERROR, "no such endpoint: " + path);
            }
            Call call = new Call(exchange);
            synchronized (this) {
                Object data = endpoint.handle(call);
                envelope.put("code", OK);
                envelope.put("message", "成功");
                envelope.put("data", data == null ? "" : data);
            }
        } catch (ApiError e) {
            envelope.put("code", e.code);
            envelope.put("message", e.getMessage());
            envelope.put("data", "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope.put("code", ERROR);
            envelope.put("message", String.valueOf(e));
            envelope.put("data", "");
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + status + " " + envelope.get("code"));
    }

    /** One request: its parameters from query string and form body, its headers and its session. */
    class Call {
        final HttpExchange exchange;
        final Map<String, String> params = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(ERROR, "缺少参数：" + name);
            }
            return value;
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(ERROR, "参数错误：" + name);
            }
        }

        double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(ERROR, "参数错误：" + name);
            }
        }

        /** The user of the JSESSIONID in the Cookie header, or null. */
        User user() {
            for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String cookie : cookies.split("[;,]")) {
                    String c = cookie.trim();
                    if (c.startsWith("JSESSIONID=") && sessions.containsKey(c.substring(11))) {
                        return sessions.get(c.substring(11));
                    }
                }
            }
            return null;
        }

        /** The session's user; a call that needs one answers 1001 without it. */
        User needUser() {
            User user = user();
            if (user == null) {
                throw new ApiError(SESSION_TIMEOUT, "登录已过期，请重新登录");
            }
            return user;
        }
    }
}
