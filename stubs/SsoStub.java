/*
 * A stand-in for the sign-in service, not the real one: on 127.0.0.1 it issues random tokens and
 * gives a token it issued the profile from its arguments. Run: java stubs/SsoStub.java PORT USERID USERNAME REALNAME
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SsoStub {
    public static void main(String[] args) throws IOException {
        Set<String> bearers = ConcurrentHashMap.newKeySet();
        String profile = "{\"code\":0,\"message\":\"ok\",\"data\":{\"basicInfoDto\":{\"userId\":"
                + quote(args[1]) + ",\"username\":" + quote(args[2]) + ",\"realName\":" + quote(args[3]) + "}}}";
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/sso/token", exchange -> {
            String token = UUID.randomUUID().toString();
            bearers.add("Bearer " + token);
            answer(exchange, "{\"code\":0,\"message\":\"ok\",\"data\":{\"accessToken\":\"" + token + "\"}}");
        });
        server.createContext("/sso/userinfo", exchange -> answer(exchange,
                bearers.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))
                        ? profile : "{\"code\":401,\"message\":\"unknown token\"}"));
        server.start();
        System.out.println("SsoStub listening on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return out.append('"').toString();
    }
}
