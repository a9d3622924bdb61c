// Replacement for the EZVIZ open API server (open.ys7.com), which can't be reached here: a small
// HTTP server answering the cloud storage status endpoint from the devices file that EZOpenSDK
// reads (system property ezviz.devices, see EZOpenSDK). POST (form) or GET
// /api/lapp/cloud/storage/device/info with accessToken, deviceSerial, channelNo answers
// {"code":"200","msg":"操作成功","data":{"deviceSerial":..,"channelNo":..,"status":<the device's
// cloudStatus>}}; an empty accessToken answers code "10002", an unknown device or channel "20002".
// Start it on its own (port as argument, default 8090) and point the app at it with
// -Dezviz.api=http://localhost:<port>/ ; tests call start(0) and read the port.
package com.videogo.openapi;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.videogo.exception.BaseException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EZOpenApiServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("EZVIZ open API replacement on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** 在本机回环地址的 port 端口（0 为任意空闲端口）启动 */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/lapp/cloud/storage/device/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                byte[] body = cloudStorageStatus(params).toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static JSONObject cloudStorageStatus(Map<String, String> params) {
        JSONObject answer = new JSONObject();
        String token = params.get("accessToken");
        // Any non-empty accessToken is accepted here, and only an absent or empty one answers code
        // 10002, while the EZVIZ open API itself checks the token and rejects unknown or expired
        // ones.
        if (token == null || token.isEmpty()) {
            answer.put("code", "10002");
            answer.put("msg", "accessToken异常或过期");
            return answer;
        }
        String serial = params.get("deviceSerial");
        int channelNo;
        JSONObject device;
        try {
            channelNo = Integer.parseInt(params.get("channelNo"));
            device = EZOpenSDK.requireDevice(serial, false);
            EZOpenSDK.requireCamera(device, channelNo);
        } catch (BaseException | NumberFormatException e) {
            answer.put("code", "20002");
            answer.put("msg", "设备或通道不存在");
            return answer;
        }
        JSONObject data = new JSONObject();
        data.put("deviceSerial", serial);
        data.put("channelNo", channelNo);
        // The status comes from the devices file, which is read again on every request, so editing
        // the file changes the answer without a restart; a device with no cloudStatus answers 0.
        data.put("status", device.getIntValue("cloudStatus"));
        answer.put("code", "200");
        answer.put("msg", "操作成功");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
