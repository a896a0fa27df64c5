/*
 * Plays the program that calls the SDK: gets a token, then the user's basic profile with it.
 * Run after the build: java -cp target/classes examples/UserInfoExample.java HOST PORT
 */
import com.melrodor.sdk.*;

public final class UserInfoExample {
    public static void main(String[] args) {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        TokenDto token = check(UserClient.getInstance(host, port).getToken());
        BasicInfoDto info = check(UserService.getInstance(host, port)
                .getUserBasicInfo(token.getAccessToken())).getBasicInfoDto();
        System.out.println("userId=" + info.getUserId() + " username=" + info.getUsername()
                + " realName=" + info.getRealName());
    }

    private static <T> T check(Result<T> result) {
        System.out.println("code=" + result.getCode() + " message=" + result.getMessage());
        if (result.getData() == null) {
            System.exit(1);
        }
        return result.getData();
    }
}
