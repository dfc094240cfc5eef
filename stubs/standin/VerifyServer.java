// Stand-in for the game's login verification server, on this machine:
// POST api/v1/user/login/oauth/c checks the sign with the game secret it was given
// and answers the ids of the account that the authorize code carries.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class VerifyServer {

    // The signed fields, in the order of the sign
    private static final String[] SIGNED = {"authorize_code", "channel_id", "device_id", "ip", "timestamp", "xx_game_id"};
    private final HttpServer server;
    private final String gameSecret;

    private VerifyServer(String gameSecret) throws IOException {
        this.gameSecret = gameSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/user/login/oauth/c", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
            }
            byte[] body = new Gson().toJson(verify(form)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static VerifyServer start(String gameSecret) throws IOException {
        return new VerifyServer(gameSecret);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> verify(Map<String, String> form) {
        Map<String, Object> answer = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder();
        for (String field : SIGNED) {
            if (!form.containsKey(field)) {
                return fail(answer, "缺少参数 " + field);
            }
            signed.append(signed.length() == 0 ? "" : "&").append(field).append('=').append(form.get(field));
        }
        String account = SignInService.account(form.get("authorize_code"));
        if (!md5(signed + gameSecret).equals(form.get("sign"))) {
            return fail(answer, "签名错误");
        }
        if (account == null) {
            return fail(answer, "authorize_code 无效");
        }
        String flag = md5(form.get("xx_game_id") + ":" + account);
        Map<String, String> content = new LinkedHashMap<>();
        content.put("user_id", flag.substring(0, 8));
        content.put("user_name", account);
        content.put("fx_user_id", "fx" + flag.substring(8, 16));
        content.put("unique_flag", flag);
        content.put("access_token", UUID.randomUUID().toString());
        answer.put("ret", 1);
        answer.put("content", content);
        return answer;
    }

    private static Map<String, Object> fail(Map<String, Object> answer, String msg) {
        answer.put("ret", 0);
        answer.put("msg", msg);
        return answer;
    }

    // The server keeps its own MD5, as a real one shares no code with the SDK
    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
