/*
 * Stand-in for the user (sign-in) server that the login module calls at /v1/user.* on port 81: a plain
 * sign-in service that keeps its users, verification codes, tokens and avatars in memory. It answers in the
 * server's JSON form (code 0 = ok, 99997 = token invalid, msg in simplified Chinese) and serves the avatars it
 * stores. Tests call install() first, which routes the paths on StubServer and starts from no users.
 */
package com.dalmelia.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class UserServerStub implements HttpHandler {

    public static final int TOKEN_INVALID = 99997;

    /** One account: a mobile number or an email address. */
    public static final class User {
        public int id;
        public String account;
        public String pwd;
        public String nickName = "";
        public String trueName = "";
        public int sex;
        public String birthday = "";
        public String email = "";
        public String mobile = "";
        public String avatar = "";
        public final List<String> robots = new ArrayList<>();
    }

    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, User> TOKENS = new HashMap<>();
    private static final Set<String> EXPIRED = new HashSet<>();
    private static final Map<String, byte[]> AVATARS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextId = 1001;
    private static int avatarVersion = 1;

    private final Gson gson = new Gson();

    /** Routes /v1/user.* to a fresh stand-in with no users, codes or tokens. */
    public static synchronized void install() throws IOException {
        USERS.clear();
        CODES.clear();
        TOKENS.clear();
        EXPIRED.clear();
        AVATARS.clear();
        StubServer.route("/v1/user.", new UserServerStub());
    }

    /** Adds an account (mobile number or email) with a password, as a sign-up would. */
    public static synchronized User addUser(String account, String pwd) {
        User u = new User();
        u.id = nextId++;
        u.account = account;
        u.pwd = pwd;
        if (account.contains("@")) {
            u.email = account;
        } else {
            u.mobile = account;
        }
        USERS.put(account, u);
        return u;
    }

    public static synchronized User user(String account) {
        return USERS.get(account);
    }

    /** The verification code last issued to the account for type "reg" or "repwd". */
    public static synchronized String code(String type, String account) {
        return CODES.get(type + ":" + account);
    }

    /** Gives the account a login token, as a login would. */
    public static synchronized String login(String account) {
        String token = Long.toHexString(RANDOM.nextLong());
        TOKENS.put(token, USERS.get(account));
        return token;
    }

    /** Makes the token's check answer is_expire 1. */
    public static synchronized void expire(String token) {
        EXPIRED.add(token);
    }

    /** Whether the server still accepts the token. */
    public static synchronized boolean tokenValid(String token) {
        return TOKENS.containsKey(token) && !EXPIRED.contains(token);
    }

    /** Stores an avatar for the account, as an upload would. */
    public static synchronized void setAvatar(String account, byte[] image) {
        User u = USERS.get(account);
        u.avatar = "/v1/user.avatar/" + u.id + "-" + (avatarVersion++) + ".jpg";
        AVATARS.put(u.avatar, image);
    }

    public static synchronized byte[] avatar(String account) {
        User u = USERS.get(account);
        return u == null ? null : AVATARS.get(u.avatar);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring("/v1/user.".length());
        if (name.startsWith("avatar/")) {
            byte[] image;
            synchronized (UserServerStub.class) {
                image = AVATARS.get(path);
            }
            if (image == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(exchange, 200, "image/jpeg", image);
            }
            return;
        }
        Map<String, String> params;
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            params = multipart(exchange, type, files);
        } else {
            params = StubServer.params(exchange);
        }
        Map<String, Object> reply;
        synchronized (UserServerStub.class) {
            reply = answer(name, params, files, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        }
        if (reply == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.sendJson(exchange, gson.toJson(reply));
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> p, Map<String, byte[]> files, String base) {
        switch (name) {
            case "login":
                return login(p.get("mobile"), p.get("pwd"), "手机号或密码错误");
            case "login_en":
                return login(p.get("email"), p.get("pwd"), "邮箱或密码错误");
            case "mobileverify":
                return verify(p.get("mobile"), p.get("type"));
            case "emailverify":
                return verify(p.get("email"), p.get("type"));
            case "signup_v":
                return signup(p.get("mobile"), p);
            case "signup_en":
                return signup(p.get("email"), p);
            case "modifypassword_v":
                return resetPassword(p.get("mobile"), p);
            case "modifypassword_en":
                return resetPassword(p.get("email"), p);
            default:
                break;
        }
        User u = TOKENS.get(p.get("token"));
        if (u == null || !String.valueOf(u.id).equals(p.get("user_id"))) {
            return reply(TOKEN_INVALID, "登录已失效");
        }
        switch (name) {
            case "validation_verification": {
                Map<String, Object> r = reply(0, "操作成功");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("is_expire", EXPIRED.contains(p.get("token")) ? 1 : 0);
                r.put("data", data);
                return r;
            }
            case "getuser": {
                Map<String, Object> r = reply(0, "操作成功");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("avatar", u.avatar.isEmpty() ? "" : base + u.avatar);
                data.put("nick_name", u.nickName);
                data.put("true_name", u.trueName);
                data.put("sex", u.sex);
                data.put("birthday", u.birthday);
                data.put("email", u.email);
                data.put("mobile", u.mobile);
                r.put("data", data);
                return r;
            }
            case "updateuserinformation":
            case "updateuserinformation_en":
                u.trueName = p.containsKey("true_name") ? p.get("true_name") : u.trueName;
                u.nickName = p.containsKey("nickname") ? p.get("nickname") : u.nickName;
                u.sex = p.containsKey("sex") ? Integer.parseInt(p.get("sex")) : u.sex;
                u.birthday = p.containsKey("birthday") ? p.get("birthday") : u.birthday;
                u.email = p.containsKey("email") ? p.get("email") : u.email;
                u.mobile = p.containsKey("mobile") ? p.get("mobile") : u.mobile;
                return reply(0, "资料修改成功");
            case "updateuseravatar": {
                byte[] image = files.get("avatar");
                if (image == null || image.length == 0) {
                    return reply(10007, "参数错误");
                }
                u.avatar = "/v1/user.avatar/" + u.id + "-" + (avatarVersion++) + ".jpg";
                AVATARS.put(u.avatar, image);
                Map<String, Object> r = reply(0, "头像上传成功");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("avatar", base + u.avatar);
                r.put("data", data);
                return r;
            }
            case "renewpwd":
                if (!u.pwd.equals(p.get("old_pwd"))) {
                    return reply(10005, "原密码错误");
                }
                u.pwd = p.get("new_pwd");
                return reply(0, "密码修改成功");
            case "logout":
                TOKENS.remove(p.get("token"));
                return reply(0, "退出成功");
            case "uploadrobotinfo":
                u.robots.add(p.get("robot_type") + ":" + p.get("serial_number"));
                return reply(0, "操作成功");
            default:
                return null;
        }
    }

    private Map<String, Object> login(String account, String pwd, String wrong) {
        User u = account == null ? null : USERS.get(account);
        if (u == null) {
            return reply(10004, "该账号未注册");
        }
        if (!u.pwd.equals(pwd)) {
            return reply(10001, wrong);
        }
        Map<String, Object> r = reply(0, "登录成功");
        r.put("user_id", u.id);
        r.put("token", login(account));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nick_name", u.nickName);
        r.put("data", data);
        return r;
    }

    private Map<String, Object> verify(String account, String type) {
        if (account == null || account.isEmpty() || type == null) {
            return reply(10007, "参数错误");
        }
        if ("reg".equals(type) && USERS.containsKey(account)) {
            return reply(10003, "该账号已注册");
        }
        if ("repwd".equals(type) && !USERS.containsKey(account)) {
            return reply(10004, "该账号未注册");
        }
        CODES.put(type + ":" + account, String.format("%06d", RANDOM.nextInt(1000000)));
        return reply(0, "验证码已发送");
    }

    private Map<String, Object> signup(String account, Map<String, String> p) {
        if (account == null || account.isEmpty() || p.get("pwd") == null || p.get("pwd").isEmpty()) {
            return reply(10007, "参数错误");
        }
        if (USERS.containsKey(account)) {
            return reply(10003, "该账号已注册");
        }
        String code = CODES.get("reg:" + account);
        if (code == null || !code.equals(p.get("verify_code"))) {
            return reply(10002, "验证码错误");
        }
        CODES.remove("reg:" + account);
        addUser(account, p.get("pwd"));
        return reply(0, "注册成功");
    }

    private Map<String, Object> resetPassword(String account, Map<String, String> p) {
        User u = account == null ? null : USERS.get(account);
        if (u == null) {
            return reply(10004, "该账号未注册");
        }
        String code = CODES.get("repwd:" + account);
        if (code == null || !code.equals(p.get("verify_code"))) {
            return reply(10002, "验证码错误");
        }
        CODES.remove("repwd:" + account);
        u.pwd = p.get("pwd");
        return reply(0, "密码修改成功");
    }

    private static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    /** Splits a multipart/form-data body: text parts into the returned map, file parts (with a filename) into files. */
    private static Map<String, String> multipart(HttpExchange exchange, String type, Map<String, byte[]> files) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
        String body = new String(StubServer.body(exchange), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String fieldName = attribute(headers, "name");
            if (fieldName == null) {
                continue;
            }
            if (attribute(headers, "filename") != null) {
                files.put(fieldName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                params.put(fieldName, URLDecoder.decode(text, "UTF-8"));
            }
        }
        return params;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** The names the app sends Base64-encoded, decoded. */
    public static String decoded(String base64) {
        return base64 == null || base64.isEmpty() ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
