/*
 * Tests UserClient and UserService against an in-process HTTP server on a free loopback port. The
 * server records each request's method, URI and Authorization header in seen and answers with
 * whatever body the test set last. Every test sets body before calling, and the tests rely on
 * running one at a time because body and seen are shared statics. Failure cases are checked only
 * through the code, a message prefix and null data.
 */
package com.melrodor.sdk;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SdkTest {
    /**
     * These are only message prefixes. assertNoData checks startsWith, so any text after them is
     * not pinned by the tests.
     */
    private static final String PROXY_DOWN = "无法访问单点登录代理：";
    private static final String SERVICE_DOWN = "无法访问用户服务：";
    private static UserClient client;
    private static UserService service;
    /**
     * volatile because the server's handler thread writes seen and reads body, while the test
     * thread sets body and reads seen.
     */
    private static volatile String body;
    private static volatile String seen;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back from getAddress for both
        // instances. The "/sso/" context catches every path below it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sso/", exchange -> {
            // getFirst gives null when no Authorization header arrives, which is why the token
            // request is expected to end in "null".
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        client = UserClient.getInstance("127.0.0.1", server.getAddress().getPort());
        service = UserService.getInstance("127.0.0.1", server.getAddress().getPort());
    }

    @Test
    void getTokenGivesTheAccessToken() {
        body = "{\"code\":0,\"message\":\"\\u6210\\u529f\",\"data\":{\"accessToken\":\"t\\\"1\"}}";
        Result<TokenDto> result = client.getToken();
        assertEquals("GET /sso/token null", seen);
        assertEquals("0 成功 t\"1", result.getCode() + " " + result.getMessage() + " "
                + result.getData().getAccessToken());
    }

    @Test
    void getUserBasicInfoSendsTheBearerTokenAndGivesTheProfile() {
        // The keys are out of order and there is an extra tags array of integer, fractional and
        // boolean values; parsing must still succeed.
        body = "{\"code\":0,\"data\":{\"basicInfoDto\":"
                + "{\"realName\":\"爱丽丝\",\"username\":\"alice\",\"userId\":\"u1\",\"tags\":[1,2.5,true]}}}";
        BasicInfoDto info = service.getUserBasicInfo("tok").getData().getBasicInfoDto();
        assertEquals("POST /sso/userinfo Bearer tok", seen);
        assertEquals("u1 alice 爱丽丝", info.getUserId() + " " + info.getUsername() + " " + info.getRealName());
    }

    @Test
    void nonzeroCodeOrMissingDataGivesNoData() {
        // A nonzero code gives no data even though data holds fields. Below it, code 0 with an
        // empty data object gives no data either.
        body = "{\"code\":401,\"message\":\"denied\",\"data\":{\"accessToken\":\"t\",\"basicInfoDto\":{}}}";
        assertNoData(401, "denied", client.getToken());
        assertNoData(401, "denied", service.getUserBasicInfo("t"));
        body = "{\"code\":0,\"message\":\"ok\",\"data\":{}}";
        assertNoData(0, "ok", client.getToken());
        assertNoData(0, "ok", service.getUserBasicInfo("t"));
    }

    @Test
    void badBodiesHostsAndPortsGiveMinusOne() throws Exception {
        // A truncated object, a top-level array and an object without code must each give -1 with
        // the unreachable message, not an exception.
        for (String bad : new String[] {"{\"code\":0,", "[0]", "{}"}) {
            body = bad;
            assertNoData(-1, PROXY_DOWN, client.getToken());
            assertNoData(-1, SERVICE_DOWN, service.getUserBasicInfo("t"));
        }
        int deadPort;
        // Binding port 0 and closing the socket gives a port that was free a moment ago, so
        // connecting to it is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Both a refused connection and a host containing a space are expected to give -1.
        for (String host : new String[] {"127.0.0.1", "bad host"}) {
            assertNoData(-1, PROXY_DOWN, UserClient.getInstance(host, deadPort).getToken());
            assertNoData(-1, SERVICE_DOWN, UserService.getInstance(host, deadPort).getUserBasicInfo("t"));
        }
    }

    @Test
    void getInstanceKeepsOneInstancePerHostAndPort() {
        assertSame(UserClient.getInstance("h", 1), UserClient.getInstance("h", 1));
        assertNotSame(UserClient.getInstance("h", 1), UserClient.getInstance("h", 2));
        assertSame(UserService.getInstance("h", 1), UserService.getInstance("h", 1));
        assertNotSame(UserService.getInstance("h", 1), UserService.getInstance("h", 2));
    }

    /**
     * Shared failure shape: the exact code, a message starting with the given text, and null data.
     */
    private static void assertNoData(int code, String messageStart, Result<?> result) {
        assertEquals(code, result.getCode());
        assertTrue(result.getMessage().startsWith(messageStart));
        assertNull(result.getData());
    }
}
