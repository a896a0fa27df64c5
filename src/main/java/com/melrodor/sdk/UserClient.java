/*
 * Fetches an access token over HTTP through one cached client per host and port. getInstance keeps
 * a single instance for each "host:port" key. getToken sends a GET to /sso/token, parses the JSON
 * envelope and maps it to a Result. A nonzero code is passed through with the body's message and
 * no data. Network and address errors are returned as code -1 rather than thrown.
 */
package com.melrodor.sdk;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserClient {
    /**
     * Keyed by "host:port", so repeated calls with the same address share one instance and its
     * HttpClient.
     */
    private static final Map<String, UserClient> INSTANCES = new ConcurrentHashMap<>();
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final String baseUrl;
    private final HttpClient httpClient;

    private UserClient(String host, int port) {
        // The scheme is fixed to http. The host is not checked here, so a bad value only fails
        // when URI.create builds a request.
        this.baseUrl = "http://" + host + ":" + port;
        this.httpClient = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    }

    public static synchronized UserClient getInstance(String host, int port) {
        return INSTANCES.computeIfAbsent(host + ":" + port,
                key -> new UserClient(host, port));
    }

    public Result<TokenDto> getToken() {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(baseUrl + "/sso/token"))
                    .timeout(TIMEOUT)
                    .GET()
                    .build();
            HttpResponse<String> response = httpClient.send(
                    request, HttpResponse.BodyHandlers.ofString());
            Map<String, Object> body = MiniJson.asObject(MiniJson.parse(response.body()));
            int code = MiniJson.integer(body, "code");
            if (code != 0) {
                return new Result<>(code, MiniJson.str(body, "message"), null);
            }
            Map<String, Object> data = MiniJson.object(body, "data");
            // A missing data object or accessToken still gives code 0 but null data, so callers
            // must check the payload as well as the code.
            String accessToken = data == null ? null : MiniJson.str(data, "accessToken");
            return new Result<>(0, MiniJson.str(body, "message"),
                    accessToken == null ? null : new TokenDto(accessToken));
        } catch (IOException | IllegalArgumentException ex) {
            // Covers network failures and the IllegalArgumentException that URI.create throws for
            // a malformed address.
            return new Result<>(-1, "无法访问单点登录代理：" + ex.getMessage(), null);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return new Result<>(-1, "访问单点登录代理被中断", null);
        }
    }
}
