package com.zenralix.stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server's ad endpoints: affGetPolicy answers the ad policy (stubs/server-data/ad_policy.json,
 * a test may swap it); affGetAd and rtbGetAd answer the offers of stubs/server-data/offers.json
 * under their name, at most the request's adCount and none for the asking app's own package;
 * http://config.example/v1/ad/beacon (beacons are plain HTTP GETs) counts its hits by query;
 * http://config.example/v1/ad/click?id=PKG redirects an offer's click to the store link of PKG. A test may set offerDelayMillis to answer offers late.
 */
public final class AdEndpoints {
    public static volatile String adPolicy;
    public static volatile long offerDelayMillis;
    /** Beacon hits by query string. */
    public static final Map<String, Integer> beaconHits = new ConcurrentHashMap<>();

    static void add(StandInServer server) throws IOException {
        adPolicy = read("ad_policy.json");
        String offers = read("offers.json");
        server.addApi("affGetPolicy", "/v1/ad/policy", exchange -> {
            StandInServer.readJson(exchange);
            StandInServer.replyJson(exchange, adPolicy);
        });
        for (String api : new String[] {"affGetAd", "rtbGetAd"}) {
            server.addApi(api, "/v1/ad/" + api, exchange -> {
                JSONObject request = new JSONObject(StandInServer.readJson(exchange));
                JSONObject client = request.optJSONObject("clientInfo");
                String ownPackage = client != null ? client.optString("pkgName") : "";
                JSONArray all = new JSONObject(offers).getJSONArray(api);
                JSONArray picked = new JSONArray();
                for (int i = 0; i < all.length() && picked.length() < request.optInt("adCount", 1); i++) {
                    if (!ownPackage.equals(all.getJSONObject(i).optString("pkgName"))) {
                        picked.put(all.getJSONObject(i));
                    }
                }
                Thread.sleep(offerDelayMillis);
                StandInServer.replyJson(exchange, new JSONObject().put("status", "1").put("offers", picked).toString());
            });
        }
        HttpServer beacons = HttpServer.create(new InetSocketAddress(server.address, 80), 0);
        beacons.createContext("/v1/ad/beacon", exchange -> {
            beaconHits.merge(String.valueOf(exchange.getRequestURI().getQuery()), 1, Integer::sum);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        beacons.createContext("/v1/ad/click", exchange -> {
            exchange.getResponseHeaders().set("Location", "market://details?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        beacons.start();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server-data/" + name).toPath()), StandardCharsets.UTF_8);
    }
}
