/*
 * Stand-in for the company's robot service (the app's HTTP back end at UrlSet.BASE_URL, and the object storage the
 * app's Uploader puts faces into): a small working replacement, state in memory, robots and photos from a seed file,
 * listening on 127.0.0.1 only. The SMS code (no SMS gateway here) is printed on System.out.
 */
package stub.robotservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class RobotService implements HttpHandler {

    public static final String DEFAULT_SEED = "stubs/robotservice-seed.json";
    private static final String COOKIE = "GODSID";
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    // 七段数码管: 各数字的笔画, 笔画 a-g 的矩形 {x, y, w, h}
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
    private static final int[][] SEGMENTS = {{0, 0, 16, 3}, {13, 0, 3, 15}, {13, 13, 3, 15}, {0, 25, 16, 3}, {0, 13, 3, 15}, {0, 0, 3, 15}, {0, 12, 16, 3}};

    static class Item {
        String id;
    }

    static class User extends Item {
        String username, appId, imPwd;
        Date birthday;
        transient String password;
        transient int failures;
        transient boolean imAsked;
    }

    static class Robot extends Item {
        String onlyId, appId, nickname;
        List<Photo> photos;
    }

    static class Photo extends Item {
        String robotId, url, name, color;
        Date createDate;
    }

    /** 用户与尔朵的关系: state 0 待管理员同意, 1 已绑定 */
    static class Ship extends Item {
        String userId, robotId, relationship;
        int isAdmin, state;
    }

    static class Known extends Item {
        String robotId, userId, relationship, fileName, url;
    }

    static class Wifi extends Item {
        String robot_id, w_name, w_pwd;
    }

    static class Version {
        int versionCode, forcibly;
        String info;
    }

    static class Seed {
        List<Robot> robots;
        Version version;
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().setDateFormat(DATE).create();
    private final SecureRandom random = new SecureRandom();
    private final int wantedPort;
    private final Seed seed;
    private HttpServer server;
    private ExecutorService pool;
    private String base;
    private int seq = 100;

    private final List<User> users = new ArrayList<User>();
    private final List<Ship> ships = new ArrayList<Ship>();
    private final List<Photo> photos = new ArrayList<Photo>();
    private final List<Known> knowns = new ArrayList<Known>();
    private final List<Wifi> wifis = new ArrayList<Wifi>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();

    public RobotService(int port) {
        this(port, System.getProperty("god.seed", DEFAULT_SEED));
    }

    public RobotService(int port, String seedPath) {
        wantedPort = port;
        try (Reader r = new InputStreamReader(new FileInputStream(seedPath), "UTF-8")) {
            seed = gson.fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed " + seedPath, e);
        }
        for (Robot robot : seed.robots) {
            if (robot.photos != null) {
                for (Photo p : robot.photos) {
                    p.id = nextId();
                    p.robotId = robot.id;
                    photos.add(p);
                }
            }
        }
        Collections.sort(photos, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return b.createDate.compareTo(a.createDate);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        RobotService service = new RobotService(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        service.start();
        System.out.println("[RobotService] listening on " + service.getBaseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        server.createContext("/", this);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + getPort() + "/";
        for (Photo p : photos) {
            p.url = base + "img/" + p.name + ".png";
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base;
    }

    /** 最后一次发到该手机号的短信验证码 */
    public synchronized String getLastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** 该 uuid 当前的图形验证码 */
    public synchronized String getCaptcha(String uuid) {
        return captchas.get(uuid);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        byte[] body = read(ex.getRequestBody());
        String type = "application/json;charset=UTF-8";
        int status = 200;
        byte[] out;
        synchronized (this) {
            try {
                if (path.startsWith("oss/") && "PUT".equals(ex.getRequestMethod())) {
                    objects.put(path.substring(4), body);
                    out = new byte[0];
                } else if (path.startsWith("oss/") || path.startsWith("img/") || path.startsWith("app/")) {
                    out = file(path);
                    if (out == null) {
                        status = 404;
                        out = new byte[0];
                    }
                    type = URLConnection.guessContentTypeFromName(path);
                    type = type == null ? "application/octet-stream" : type;
                } else if (path.equals("user/getImgCheckCode")) {
                    String uuid = params(ex, body).get("uuid");
                    if (empty(uuid)) {
                        throw new Refusal(2001, "参数错误");
                    }
                    String code = String.format("%04d", random.nextInt(10000));
                    captchas.put(uuid, code);
                    System.out.println("[RobotService] 图形验证码 " + uuid + ": " + code);
                    out = png(code, 0xf4f4f4);
                    type = "image/png";
                } else {
                    out = api(ex, path, params(ex, body)).toString().getBytes("UTF-8");
                }
            } catch (Refusal e) {
                out = result(e.code, e.getMessage()).toString().getBytes("UTF-8");
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = result(5000, "服务器错误").toString().getBytes("UTF-8");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private JsonObject api(HttpExchange ex, String path, Map<String, String> p) {
        JsonObject r = result(1000, "成功");
        switch (path) {
            case "user/getCode": {
                String phone = phone(p);
                boolean reg = "reg".equals(p.get("type"));
                if (reg && userByName(phone) != null) {
                    throw new Refusal(2002, "该手机号已注册");
                }
                if (!reg && userByName(phone) == null) {
                    throw new Refusal(2002, "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                lastSms.put(phone, code);
                System.out.println("[RobotService] 短信验证码 " + phone + ": " + code);
                return r;
            }
            case "user/reg": {
                String phone = phone(p);
                if (userByName(phone) != null) {
                    throw new Refusal(2002, "该手机号已注册");
                }
                String pwd = password(p.get("password"));
                useSms(phone, p.get("code"));
                User u = new User();
                u.id = nextId();
                u.username = phone;
                u.password = pwd;
                users.add(u);
                r.addProperty("result", Integer.parseInt(u.id));
                return r;
            }
            case "user/forgetPwd": {
                User u = userByName(phone(p));
                if (u == null) {
                    throw new Refusal(2002, "该手机号未注册");
                }
                String pwd = password(p.get("newPwd"));
                useSms(u.username, p.get("code"));
                u.password = pwd;
                u.failures = 0;
                return r;
            }
            case "user/login": {
                User u = userByName(p.get("username"));
                if (u == null) {
                    throw new Refusal(2002, "该手机号未注册");
                }
                if (u.failures > 5) {
                    String captcha = p.get("captcha");
                    if (empty(captcha)) {
                        throw new Refusal(2005, "请输入验证码");
                    }
                    if (!captcha.equals(captchas.remove(String.valueOf(p.get("uuid"))))) {
                        throw new Refusal(2005, "验证码错误");
                    }
                }
                if (!u.password.equals(p.get("password"))) {
                    u.failures++;
                    throw new Refusal(2003, "用户名或密码错误");
                }
                u.failures = 0;
                String token = new BigInteger(130, random).toString(32);
                sessions.put(token, u);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
                JsonObject user = gson.toJsonTree(u).getAsJsonObject();
                user.add("robots", robotsOf(u));
                r.add("result", user);
                return r;
            }
            case "user/logout": {
                sessions.remove(token(ex));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                return r;
            }
            case "checkVersion": {
                int asked;
                try {
                    asked = Integer.parseInt(p.get("versionCode").trim());
                } catch (RuntimeException e) {
                    throw new Refusal(2001, "参数错误");
                }
                Version v = seed.version;
                if (v != null && v.versionCode > asked) {
                    JsonObject o = new JsonObject();
                    o.addProperty("version", v.versionCode);
                    o.addProperty("forcibly", v.forcibly);
                    o.addProperty("info", v.info);
                    o.addProperty("url", base + "app/" + apkName());
                    o.addProperty("md5", String.format("%032x", new BigInteger(1, md5(apk()))));
                    r.add("result", o);
                }
                return r;
            }
            default:
                break;
        }

        User me = sessions.get(token(ex));
        if (me == null) {
            throw new Refusal(2004, "登录已失效，请重新登录");
        }
        switch (path) {
            case "user/getIMInfo": {
                String id = p.get("id");
                if (id != null && !id.equals(me.id)) {
                    throw new Refusal(3003, "无权获取该账号信息");
                }
                if (me.appId == null) {
                    // 注册后首次获取时云信账号尚在创建
                    if (!me.imAsked) {
                        me.imAsked = true;
                        throw new Refusal(2018, "云信账号正在创建，请稍后再试");
                    }
                    me.appId = "god" + me.username;
                    me.imPwd = new BigInteger(128, random).toString(16);
                }
                JsonObject info = new JsonObject();
                info.addProperty("imId", me.appId);
                info.addProperty("imPwd", me.imPwd);
                r.add("result", info);
                return r;
            }
            case "user/modifyPwd": {
                if (!me.password.equals(p.get("password"))) {
                    throw new Refusal(2003, "原密码错误");
                }
                me.password = password(p.get("newPwd"));
                return r;
            }
            case "user/modifyUserBirth": {
                if (p.get("id") != null && !p.get("id").equals(me.id)) {
                    throw new Refusal(3003, "无权修改该用户信息");
                }
                me.birthday = date(p.get("birthday"));
                return r;
            }
            case "bindRobot": {
                Robot robot = robotByOnlyId(p.get("robotOnlyId"));
                String relationship = p.get("relationship");
                if (robot == null) {
                    throw new Refusal(3002, "尔朵编号不存在");
                }
                if (empty(relationship)) {
                    throw new Refusal(2001, "请填写与尔朵的关系");
                }
                Ship mine = ship(me.id, robot.id);
                if (mine != null && mine.state == 1) {
                    throw new Refusal(3004, "您已绑定该尔朵");
                }
                if (admin(robot.id) == null) {
                    addShip(me, robot, relationship, 1);
                    r.add("result", robotJson(robot));
                    return r;
                }
                if (mine == null) {
                    addShip(me, robot, relationship, 0);
                } else {
                    mine.relationship = relationship;
                }
                throw new Refusal(3001, "该尔朵已有管理员，已向管理员发送请求，请等待管理员同意");
            }
            case "listRobots": {
                r.add("list", robotsOf(me));
                return r;
            }
            case "unbindRobot": {
                Ship mine = member(me, p.get("robotId"));
                if (mine.isAdmin == 1 && family(mine.robotId).size() > 1) {
                    throw new Refusal(3005, "您是管理员，请先将管理员权限转让给其他成员");
                }
                ships.remove(mine);
                if (mine.isAdmin == 1) {
                    // 无人管理的尔朵, 待同意的请求也一并取消
                    for (Iterator<Ship> it = ships.iterator(); it.hasNext(); ) {
                        if (it.next().robotId.equals(mine.robotId)) {
                            it.remove();
                        }
                    }
                }
                return r;
            }
            case "editInfo": {
                member(me, p.get("id"));
                if (p.containsKey("nickname")) {
                    byId(seed.robots, p.get("id")).nickname = p.get("nickname").trim();
                }
                return r;
            }
            case "getWifis": {
                String robotId = p.containsKey("robot_id") ? p.get("robot_id") : p.get("robotId");
                member(me, robotId);
                JsonArray list = new JsonArray();
                for (Wifi w : wifis) {
                    if (w.robot_id.equals(robotId)) {
                        list.add(gson.toJsonTree(w));
                    }
                }
                r.add("list", list);
                return r;
            }
            case "addWifi": {
                member(me, p.get("robot_id"));
                if (empty(p.get("w_name"))) {
                    throw new Refusal(2001, "请填写wifi名称");
                }
                Wifi w = wifi(p.get("robot_id"), p.get("w_name"));
                if (w == null) {
                    w = new Wifi();
                    w.id = nextId();
                    w.robot_id = p.get("robot_id");
                    w.w_name = p.get("w_name");
                    wifis.add(w);
                }
                w.w_pwd = p.get("w_pwd");
                return r;
            }
            case "delWifi": {
                Wifi w = byId(wifis, p.get("id"));
                if (w == null) {
                    w = wifi(p.get("robot_id"), p.get("w_name"));
                }
                if (w == null) {
                    throw new Refusal(2007, "该WiFi不存在");
                }
                member(me, w.robot_id);
                wifis.remove(w);
                return r;
            }
            case "getRobotPhotos": {
                Robot robot = robotByOnlyId(p.get("onlyId"));
                if (robot == null) {
                    throw new Refusal(3002, "尔朵编号不存在");
                }
                member(me, robot.id);
                int num = number(p.get("pageNum"), 1), size = number(p.get("pageSize"), 20), i = 0;
                JsonArray list = new JsonArray();
                for (Photo ph : photos) {
                    if (ph.robotId.equals(robot.id) && i++ >= (num - 1) * size && list.size() < size) {
                        list.add(gson.toJsonTree(ph));
                    }
                }
                r.add("list", list);
                return r;
            }
            case "deleteRobotPhoto": {
                Photo ph = byId(photos, p.get("id"));
                if (ph == null) {
                    throw new Refusal(2007, "该照片不存在");
                }
                member(me, ph.robotId);
                photos.remove(ph);
                return r;
            }
            case "getKnownPeople": {
                member(me, p.get("robotId"));
                JsonArray list = new JsonArray();
                for (Known k : knowns) {
                    if (k.robotId.equals(p.get("robotId"))) {
                        list.add(gson.toJsonTree(k));
                    }
                }
                r.add("list", list);
                return r;
            }
            case "addKnownPerson": {
                member(me, p.get("robotId"));
                if (empty(p.get("relationship"))) {
                    throw new Refusal(2001, "请填写名字");
                }
                if (p.get("fileName") == null || !objects.containsKey(p.get("fileName"))) {
                    throw new Refusal(2007, "图片未上传");
                }
                Known k = new Known();
                k.id = nextId();
                k.robotId = p.get("robotId");
                k.userId = me.id;
                k.relationship = p.get("relationship");
                k.fileName = p.get("fileName");
                k.url = base + "oss/" + k.fileName;
                knowns.add(k);
                return r;
            }
            case "delKnownPerson": {
                Known k = byId(knowns, p.get("id"));
                if (k == null) {
                    throw new Refusal(2007, "该记录不存在");
                }
                member(me, k.robotId);
                knowns.remove(k);
                return r;
            }
            case "robotsfamily": {
                member(me, p.get("robotId"));
                JsonArray list = new JsonArray();
                for (Ship s : family(p.get("robotId"))) {
                    JsonObject o = shipJson(s);
                    o.addProperty("isAdmin", s.isAdmin);
                    list.add(o);
                }
                r.add("list", list);
                return r;
            }
            case "transAdmin": {
                Ship mine = admin(me, p.get("robotId"));
                Ship target = byId(ships, p.get("urshipId"));
                if (target == null || target.state != 1 || !target.robotId.equals(mine.robotId)) {
                    throw new Refusal(2007, "该成员不存在");
                }
                mine.isAdmin = 0;
                target.isAdmin = 1;
                return r;
            }
            case "delRelationship": {
                Ship mine = admin(me, p.get("robotId"));
                Ship target = byId(ships, p.get("relationshipId"));
                if (target == null || target.state != 1 || !target.robotId.equals(mine.robotId)) {
                    throw new Refusal(2007, "该成员不存在");
                }
                if (target.isAdmin == 1) {
                    throw new Refusal(3003, "不能删除管理员");
                }
                ships.remove(target);
                return r;
            }
            case "requestCtrls": {
                JsonArray list = new JsonArray();
                for (Ship s : ships) {
                    Ship a = admin(s.robotId);
                    if (s.state == 0 && a != null && a.userId.equals(me.id)) {
                        JsonObject o = shipJson(s);
                        o.addProperty("robotId", s.robotId);
                        o.addProperty("onlyId", byId(seed.robots, s.robotId).onlyId);
                        o.addProperty("state", s.state);
                        list.add(o);
                    }
                }
                r.add("list", list);
                return r;
            }
            case "agreeOrIgnoreRequest": {
                Ship s = byId(ships, p.get("urshipId"));
                if (s == null) {
                    throw new Refusal(2007, "该请求不存在");
                }
                admin(me, s.robotId);
                if (s.state != 0) {
                    throw new Refusal(3006, "该请求已处理");
                }
                if ("1".equals(p.get("confirm"))) {
                    s.state = 1;
                } else if ("2".equals(p.get("confirm"))) {
                    ships.remove(s);
                } else {
                    throw new Refusal(2001, "参数错误");
                }
                return r;
            }
            case "reminderHandle": {
                boolean waiting = false;
                for (Ship s : ships) {
                    Ship a = admin(s.robotId);
                    if (s.state == 0 && s.userId.equals(me.id) && a != null) {
                        waiting = true;
                        System.out.println("[RobotService] 提醒管理员 " + byId(users, a.userId).username + ": " + me.username
                                + " 请求绑定尔朵 " + byId(seed.robots, s.robotId).onlyId);
                    }
                }
                if (!waiting) {
                    throw new Refusal(2007, "您没有等待管理员同意的请求");
                }
                return r;
            }
            case "addAdvice": {
                if (empty(p.get("content"))) {
                    throw new Refusal(2001, "请填写您的意见");
                }
                System.out.println("[RobotService] 意见反馈 " + me.username + ": " + p.get("content"));
                return r;
            }
            default:
                throw new Refusal(2001, "接口不存在");
        }
    }

    private static JsonObject result(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("msg", msg);
        return r;
    }

    // ---- 请求参数: 查询串与表单, hdata 用 hcrypt 中的密钥解密后并入; hcrypt 用服务器私钥(PKCS#8)解开 ----

    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCrEvNNKFRFWeTTceEgii4bQJg8kcvpqa6XAkccJyeLHX7e"
            + "0YuDog0w7ijBn355WgPNzzhNFbMTTdi043YyZ1rm9/FmNh2FJauJ51oDSeB32FkrCcbRto1JQlB1/LzlH6Z4TQLnnLXrl8lN"
            + "E8hSeH5PX0lgWCBqBT1e+Bz5DJtNNYUSZEgIEgcihGvSi9fbP0b32osrRfypdL2Q/9p7tsg9kToGqqeevGSaCtmct3SJmRkR"
            + "IWRS6V7BZjk4d7w5Za75rU8kieUIvbAIO1HWeUiZHdrwjCIippjV4rikGf0AyEj6nPpUkNNISgG4qZ72mwnUzY82pzcxl4Ws"
            + "598AjS0rAgMBAAECggEAUwPyqgYAgtjhCFRyPUKgphvd5EKR07VCIkh6Lmi3sTPifYjs7TcltJFVmMPncUbjoqtEdG+rwxnb"
            + "J8hbcpEiFQPLkmB/Sb3idJyeWwsuEKoddxua7ehqvlqeResb1QnbU/R3DOLIiudQyYToiFCtZqHkLwsEy734Lo4zLQ3XjQq3"
            + "6UA4mA53d1200c+5159Btzf1MPf9oRF9UuQInnc4t9ExnILqUd7X+rULZlnCDH5Kpaelp9sjPSZnluO0FBT73X0KRX13moMI"
            + "b5IJCgibFNQnoJMiybhxXvbFTFgI+Ilf+OY6hAXAih6sQUt4LxPysjhPTZE6YdnhqLR7tvlxzQKBgQDog/u1wZ9v8Wz5yEKm"
            + "W/zgZcKM+HWCke77Xy5W2SmystzMKSkmSFKhhZs0VPoUjXVHbUWMt533IICBxMLl861aHUx4djMuTomaKjkdvVYt1T884jl+"
            + "F7/pwQb7VEP/erC4XYcKD8AZo8Zjp7Is99GA/bGJxP+MmLmJFuldEORORQKBgQC8Wk9ULoYCoNDVCPckRtemr8R5ZkMvIPW0"
            + "1D30lYYjyyCKfgdEpQl+OfnB1lrMoit/RrKKc00mm+GX3ubSXra76siwgVGnX20U5HLWec8BK/M4jkARN7ETiclxyfBXquaE"
            + "ozOrtSiXSaGq/HyDxtEWQn8GLGc9vZuXwklRY428rwKBgG2eM6AHzZPn/RlxeUKW4YwlTWhKhpPtGv71a5JURV1TB9dUnGrI"
            + "8/PkWjx8x33DBwSKlpx1wIpOj2cejUf97r8qSvALwatWKXc96rmDlsp625pniPVSWw7oCtOYcYpTnFb++PgcXtN3q8M1v0GG"
            + "AAZRFE9ASb5ODkJ8Q761hP0FAoGAAtEG5qdbcaad+NGNgIleqCtwsLAKySWhBvc1hfbGbrqW3ftMeIZPQgfz6CYgbXbvV5Pj"
            + "D5bxzGYAVZkLspGgAedc4ObOJcaThwBzhymDIu1ZUbsu0hMXHsesr3rpkSYJFGqsVyD6XmjHdhsYcZADiGWuKJV5Zb70GKzb"
            + "E9B9ShkCgYBKTVO5a2K5IvPWyyH9WBHjjOjpbcnhNMPwab23cezdEfn2873H3ARfyvZZPfyfaTwyrQuJKGBew0zlzt+DVYf8"
            + "1nUwiMmY7VZBlny1xl/jbZ5bpOmoUQuNdI7Htf5qtuRPe6Cun1Fqf4Q+krKIDj0Xu+5XDPntkOARbgnysi5RGA==";

    private Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, "UTF-8"), p);
        }
        if (p.containsKey("hdata") && p.containsKey("hcrypt")) {
            JsonObject data;
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(p.get("hcrypt"))), "AES"));
                byte[] json = cipher.doFinal(Base64.getDecoder().decode(p.get("hdata")));
                data = JsonParser.parseString(new String(json, "UTF-8")).getAsJsonObject();
            } catch (Exception e) {
                throw new Refusal(2001, "参数错误");
            }
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String token(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    if (c.trim().startsWith(COOKIE + "=")) {
                        return c.trim().substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        return null;
    }

    // ---- 校验 ----

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String phone(Map<String, String> p) {
        String phone = p.get("username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(2001, "请输入正确的手机号");
        }
        return phone;
    }

    private static String password(String pwd) {
        if (pwd == null || !pwd.matches("[a-zA-Z0-9]{6,20}")) {
            throw new Refusal(2001, "密码须为6-20位字母或数字");
        }
        return pwd;
    }

    private void useSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Refusal(2006, "短信验证码错误");
        }
        smsCodes.remove(phone);
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat(s != null && s.length() > 10 ? DATE : "yyyy-MM-dd").parse(s);
        } catch (ParseException | NullPointerException e) {
            throw new Refusal(2001, "日期格式不正确");
        }
    }

    private static int number(String s, int def) {
        try {
            int n = s == null ? def : Integer.parseInt(s);
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // 下面拒绝
        }
        throw new Refusal(2001, "参数错误");
    }

    // ---- 状态查询 ----

    private String nextId() {
        return String.valueOf(++seq);
    }

    private User userByName(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private static <T extends Item> T byId(List<T> list, String id) {
        for (T t : list) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Robot robotByOnlyId(String onlyId) {
        for (Robot r : seed.robots) {
            if (r.onlyId.equals(onlyId == null ? null : onlyId.trim())) {
                return r;
            }
        }
        return null;
    }

    private Ship ship(String userId, String robotId) {
        for (Ship s : ships) {
            if (s.userId.equals(userId) && s.robotId.equals(robotId)) {
                return s;
            }
        }
        return null;
    }

    private Ship admin(String robotId) {
        for (Ship s : ships) {
            if (s.robotId.equals(robotId) && s.isAdmin == 1) {
                return s;
            }
        }
        return null;
    }

    private List<Ship> family(String robotId) {
        List<Ship> list = new ArrayList<Ship>();
        for (Ship s : ships) {
            if (s.robotId.equals(robotId) && s.state == 1) {
                list.add(s);
            }
        }
        return list;
    }

    private Ship member(User me, String robotId) {
        Ship s = ship(me.id, robotId);
        if (s == null || s.state != 1) {
            throw new Refusal(3002, "您还没有绑定该尔朵");
        }
        return s;
    }

    private Ship admin(User me, String robotId) {
        Ship s = member(me, robotId);
        if (s.isAdmin != 1) {
            throw new Refusal(3003, "只有管理员才能进行此操作");
        }
        return s;
    }

    private void addShip(User me, Robot robot, String relationship, int admin) {
        Ship s = new Ship();
        s.id = nextId();
        s.userId = me.id;
        s.robotId = robot.id;
        s.relationship = relationship;
        s.isAdmin = admin;
        s.state = admin;
        ships.add(s);
    }

    private Wifi wifi(String robotId, String name) {
        for (Wifi w : wifis) {
            if (w.robot_id.equals(robotId) && w.w_name.equals(name)) {
                return w;
            }
        }
        return null;
    }

    /** 用户已绑定的尔朵, 最近绑定的在前 */
    private JsonArray robotsOf(User u) {
        JsonArray list = new JsonArray();
        for (int i = ships.size() - 1; i >= 0; i--) {
            Ship s = ships.get(i);
            if (s.userId.equals(u.id) && s.state == 1) {
                list.add(robotJson(byId(seed.robots, s.robotId)));
            }
        }
        return list;
    }

    private JsonObject robotJson(Robot robot) {
        JsonObject o = new JsonObject();
        o.addProperty("id", robot.id);
        o.addProperty("onlyId", robot.onlyId);
        o.addProperty("appId", robot.appId);
        o.addProperty("nickname", robot.nickname);
        Ship a = admin(robot.id);
        if (a != null) {
            JsonObject admin = new JsonObject();
            admin.addProperty("id", a.userId);
            admin.addProperty("username", byId(users, a.userId).username);
            o.add("admin", admin);
        }
        return o;
    }

    private JsonObject shipJson(Ship s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("userId", s.userId);
        o.addProperty("username", byId(users, s.userId).username);
        o.addProperty("relationship", s.relationship);
        return o;
    }

    // ---- 文件: 上传的对象, 照片, 安装包 ----

    private byte[] file(String path) throws IOException {
        if (path.startsWith("oss/")) {
            return objects.get(path.substring(4));
        }
        if (seed.version != null && path.equals("app/" + apkName())) {
            return apk();
        }
        for (Photo p : photos) {
            if (path.equals("img/" + p.name + ".png")) {
                return png("", p.color == null ? 0x999999 : Integer.parseInt(p.color.substring(1), 16));
            }
        }
        return null;
    }

    private String apkName() {
        return "god-" + seed.version.versionCode + ".apk";
    }

    private byte[] apk() {
        return ("com.cyrotec.god versionCode " + seed.version.versionCode).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 纯色图片, 有数字时画成七段数码管 (不依赖字体) */
    private static byte[] png(String digits, int background) throws IOException {
        int w = digits.isEmpty() ? 160 : 8 + 24 * digits.length(), h = digits.isEmpty() ? 120 : 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, w, h, background);
        for (int i = 0; i < digits.length(); i++) {
            for (char s : DIGITS[digits.charAt(i) - '0'].toCharArray()) {
                int[] r = SEGMENTS[s - 'a'];
                fill(img, 8 + 24 * i + r[0], 8 + r[1], r[2], r[3], 0x303030);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                img.setRGB(i, j, rgb);
            }
        }
    }
}
