package stub.robot;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the robot (a device, not part of this app): answers the app's local control (LocalRobotCtrl:
 * UDP 34519 "getip,<port>", TCP 20169 MyMsgAttachment JSON) and its hotspot Wi-Fi set-up (SetWifiUI: TCP 20168).
 * Listens on 127.0.0.1 only. One message per connection: the app writes, shuts its output, reads to the end.
 */
public class RobotStandIn {

    public static final int UDP_PORT = 34519;
    public static final int CTRL_PORT = 20169;
    public static final int WIFI_PORT = 20168;

    private static final String HOST = "127.0.0.1";
    private static final Gson GSON = new Gson();

    private final String onlyId;
    private volatile float temperature = 24.5f;
    private volatile float humidity = 55f;
    private volatile float power = 80f;
    private volatile String wifiName = "HomeWiFi";
    private volatile float wifiLevel = -45f;
    private volatile float volume = 9f;
    private volatile String lastSsid;
    private volatile String lastPwd;
    private volatile String lastMove;
    private long msgSeq;

    private DatagramSocket udp;
    private ServerSocket ctrlServer;
    private ServerSocket wifiServer;

    // 机器人自己的消息形状 (与 app 的 MyMsgAttachment / BaseMessage 同形, 但独立)
    static class Attachment {
        int type;
        String ext;
    }

    // GetStateMessage / CtrlMessage 的请求
    static class Msg {
        long msgId;
        int type;
        int direction;
        float distance;
    }

    // GetStateBackMessage / CtrlBackMessage 的回答
    static class Back {
        long echoId;
        int attachType;
        long msgId;
        String msgHeader;
        Integer resultCode;
        String ext;
        List<State> robotStates;
    }

    static class State {
        int type;
        String desc;
        float value;

        State(int type, String desc, float value) {
            this.type = type;
            this.desc = desc;
            this.value = value;
        }
    }

    public RobotStandIn(String onlyId) {
        this.onlyId = onlyId;
    }

    public String getOnlyId() { return onlyId; }
    public void setTemperature(float temperature) { this.temperature = temperature; }
    public void setHumidity(float humidity) { this.humidity = humidity; }
    public void setPower(float power) { this.power = power; }
    public void setWifi(String name, float level) { this.wifiName = name; this.wifiLevel = level; }
    public void setVolume(float volume) { this.volume = volume; }
    public float getVolume() { return volume; }
    public String getLastSsid() { return lastSsid; }
    public String getLastPwd() { return lastPwd; }
    /** 最近一次移动 "部位,方向" (1-头 2-身体; 1上 2下 3左 4右) */
    public String getLastMove() { return lastMove; }

    public synchronized void start() throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        udp = new DatagramSocket(new InetSocketAddress(host, UDP_PORT));
        ctrlServer = new ServerSocket(CTRL_PORT, 50, host);
        wifiServer = new ServerSocket(WIFI_PORT, 50, host);
        loop("robot-udp", new Runnable() {
            @Override
            public void run() {
                serveUdp(udp);
            }
        });
        loop("robot-ctrl", new Runnable() {
            @Override
            public void run() {
                serveTcp(ctrlServer, true);
            }
        });
        loop("robot-wifi", new Runnable() {
            @Override
            public void run() {
                serveTcp(wifiServer, false);
            }
        });
    }

    public synchronized void stop() {
        if (udp != null) udp.close();
        closeQuietly(ctrlServer);
        closeQuietly(wifiServer);
        udp = null;
        ctrlServer = null;
        wifiServer = null;
    }

    private static void loop(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    // "getip,<port>" -> "<onlyId>,127.0.0.1" to that port of the sender
    private void serveUdp(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String[] req = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8").trim().split(",");
                if (req.length != 2 || !req[0].equals("getip")) continue;
                byte[] answer = (onlyId + "," + HOST).getBytes("UTF-8");
                socket.send(new DatagramPacket(answer, answer.length, p.getAddress(), Integer.parseInt(req[1].trim())));
            } catch (NumberFormatException e) {
                // 端口不对, 不回答
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serveTcp(ServerSocket server, boolean ctrl) {
        while (!server.isClosed()) {
            Socket s = null;
            try {
                s = server.accept();
                s.setSoTimeout(5000);
                String request = readAll(s.getInputStream());
                String answer = ctrl ? answerCtrl(request) : answerWifi(request);
                OutputStream out = s.getOutputStream();
                out.write((answer + "\n").getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                if (server.isClosed()) return;
            } finally {
                closeQuietly(s);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) bytes.write(buf, 0, n);
        return bytes.toString("UTF-8");
    }

    // 热点配网: {'ssid':…,'pwd':…,'type':'wifi'} -> "1", 无法解析 -> "failed"
    String answerWifi(String request) {
        try {
            JsonObject o = GSON.fromJson(request, JsonObject.class);
            if (o == null || !o.has("ssid") || !o.has("pwd")) return "failed";
            lastSsid = o.get("ssid").getAsString();
            lastPwd = o.get("pwd").getAsString();
            return "1";
        } catch (RuntimeException e) {
            return "failed";
        }
    }

    // 本地控制: GET_STATE(9) -> GET_STATE_BACK(10), CTRL(7) -> CTRL_BACK(8); 其他不回答 (空)
    String answerCtrl(String request) {
        Attachment in;
        Msg msg;
        try {
            in = GSON.fromJson(request, Attachment.class);
            msg = in == null ? null : GSON.fromJson(in.ext, Msg.class);
        } catch (RuntimeException e) {
            return "";
        }
        if (msg == null) return "";
        Back back = new Back();
        back.echoId = msg.msgId;
        synchronized (this) {
            back.msgId = ++msgSeq;
        }
        if (in.type == 9) {
            back.attachType = 10;
            back.msgHeader = "getState";
            back.robotStates = states(msg.type);
        } else if (in.type == 7) {
            back.attachType = 8;
            back.msgHeader = "CtrlBackMessage";
            back.resultCode = ctrl(msg, back);
        } else {
            return "";
        }
        Attachment out = new Attachment();
        out.type = back.attachType;
        out.ext = GSON.toJson(back);
        return GSON.toJson(out);
    }

    // 1-头 2-身体: 方向 1–4; 3-音量: distance 为新音量; 4-连接
    private int ctrl(Msg msg, Back back) {
        switch (msg.type) {
            case 1:
            case 2:
                lastMove = msg.type + "," + msg.direction;
                return msg.direction >= 1 && msg.direction <= 4 ? 1 : 0;
            case 3:
                volume = msg.distance;
                back.ext = GSON.toJson(new State(5, "volume", volume));
                return 1;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    // 0-全部; 1-温度 2-湿度 3-电量 4-WiFi(desc 名称, value 信号) 5-音量
    private List<State> states(int type) {
        List<State> all = new ArrayList<State>();
        all.add(new State(1, "temperature", temperature));
        all.add(new State(2, "humidity", humidity));
        all.add(new State(3, "power", power));
        all.add(new State(4, wifiName, wifiLevel));
        all.add(new State(5, "volume", volume));
        if (type == 0) return all;
        List<State> one = new ArrayList<State>();
        for (State s : all) {
            if (s.type == type) one.add(s);
        }
        return one;
    }

    public static void main(String[] args) throws Exception {
        RobotStandIn robot = new RobotStandIn(System.getProperty("god.robot.onlyId", "CYTED1700001001"));
        robot.setTemperature(Float.parseFloat(System.getProperty("god.robot.temperature", "24.5")));
        robot.setHumidity(Float.parseFloat(System.getProperty("god.robot.humidity", "55")));
        robot.setPower(Float.parseFloat(System.getProperty("god.robot.power", "80")));
        robot.setWifi(System.getProperty("god.robot.wifiName", "HomeWiFi"),
                Float.parseFloat(System.getProperty("god.robot.wifiLevel", "-45")));
        robot.setVolume(Float.parseFloat(System.getProperty("god.robot.volume", "9")));
        robot.start();
        System.out.println("robot stand-in " + robot.getOnlyId() + " on " + HOST + ": udp " + UDP_PORT
                + ", tcp " + CTRL_PORT + " (control), " + WIFI_PORT + " (hotspot)");
        Thread.currentThread().join();
    }
}
