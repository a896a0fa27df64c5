/*
 * Fetches a user's basic profile over HTTP with an access token, through one cached client per
 * host and port. getUserBasicInfo POSTs an empty body to /sso/userinfo with a Bearer header and
 * parses the JSON envelope. It then builds a UserInfoDto from data.basicInfoDto. Server error
 * codes pass through with their message. A missing basicInfoDto gives code 0 with null data.
 * Network and address failures become code -1.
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

public final class UserService {
    /**
     * One instance per "host:port" key, each with its own HttpClient, separate from the ones
     * UserClient caches.
     */
    private static final Map<String, UserService> INSTANCES = new ConcurrentHashMap<>();
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final String baseUrl;
    private final HttpClient httpClient;

    private UserService(String host, int port) {
        this.baseUrl = "http://" + host + ":" + port;
        this.httpClient = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    }

    public static synchronized UserService getInstance(String host, int port) {
        return INSTANCES.computeIfAbsent(host + ":" + port,
                key -> new UserService(host, port));
    }

    /**
     * The token is concatenated unchecked, so a null token sends the header value "Bearer null".
     */
    public Result<UserInfoDto> getUserBasicInfo(String accessToken) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(baseUrl + "/sso/userinfo"))
                    .timeout(TIMEOUT)
                    .header("Authorization", "Bearer " + accessToken)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.noBody())
                    .build();
            HttpResponse<String> response = httpClient.send(
                    request, HttpResponse.BodyHandlers.ofString());
            Map<String, Object> body = MiniJson.asObject(MiniJson.parse(response.body()));
            int code = MiniJson.integer(body, "code");
            if (code != 0) {
                return new Result<>(code, MiniJson.str(body, "message"), null);
            }
            Map<String, Object> data = MiniJson.object(body, "data");
            // The profile sits two levels down, at data.basicInfoDto. If either level is absent,
            // the method returns code 0 with no payload.
            Map<String, Object> basic = data == null ? null : MiniJson.object(data, "basicInfoDto");
            if (basic == null) {
                return new Result<>(0, MiniJson.str(body, "message"), null);
            }
            // The three strings are passed positionally to the BasicInfoDto constructor, so their
            // order must match its parameters.
            BasicInfoDto basicInfo = new BasicInfoDto(
                    MiniJson.str(basic, "userId"),
                    MiniJson.str(basic, "username"),
                    MiniJson.str(basic, "realName"));
            return new Result<>(0, MiniJson.str(body, "message"), new UserInfoDto(basicInfo));
        } catch (IOException | IllegalArgumentException ex) {
            // Network errors and a malformed URI from URI.create both become code -1, with the
            // exception message appended.
            return new Result<>(-1, "无法访问用户服务：" + ex.getMessage(), null);
        } catch (InterruptedException ex) {
            // Sets the interrupt flag again before returning, so the interruption is not lost.
            Thread.currentThread().interrupt();
            return new Result<>(-1, "访问用户服务被中断", null);
        }
    }
}
