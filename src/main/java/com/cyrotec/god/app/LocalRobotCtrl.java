/*
 * Finds a robot controller on the local network by UDP broadcast, then sends queued control
 * requests to it over short-lived TCP connections. Callers queue message strings with sendMessage,
 * and one LocalCtrlClient thread takes them in order, sends each on its own connection and passes
 * the JSON reply to the ctrl-back or get-state-back handler. GetServerIP broadcasts a query and
 * waits for a reply whose first field matches the current robot's id. The Handler settles the race
 * between that reply and a 500 ms timeout, and it sends a local broadcast for either outcome.
 * serverIp is shared by both threads and the handler; a null or empty value means no local server.
 * A failed request clears the queue and starts discovery again.
 */
package com.cyrotec.god.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyrotec.god.app.im.model.AttachmentType;
import com.cyrotec.god.app.im.model.BaseMessage;
import com.cyrotec.god.app.im.model.CtrlBackHandler;
import com.cyrotec.god.app.im.model.CtrlBackMessage;
import com.cyrotec.god.app.im.model.GetStateBackHandler;
import com.cyrotec.god.app.im.model.GetStateBackMessage;
import com.cyrotec.god.app.im.model.MyMsgAttachment;
import com.cyrotec.god.app.tools.JsonUtils;
import com.cyrotec.god.app.tools.Logger;
import com.cyrotec.god.app.tools.UserUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LocalRobotCtrl {

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still produce one
     * instance.
     */
    private static LocalRobotCtrl instance;

    /**
     * Bounded to 50 pending requests. offer in sendMessage returns false when the queue is full
     * instead of blocking.
     */
    BlockingQueue<String> strRequests = new ArrayBlockingQueue<>(50);

    /**
     * Set only by the discovery success runnable. It is cleared by the timeout, close, refresh and
     * a failed request.
     */
    private String serverIp;

    private static final int WHAT_GET_IP_TIMEOUT = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton. Both
     * the timeout and the discovery success run there, so they never interleave.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GET_IP_TIMEOUT:
                    // On timeout the address is dropped, the lookup socket is closed so its
                    // blocking receive ends, and listeners get the failure broadcast.
                    serverIp = null;
                    if (getServerIP != null)
                        getServerIP.close();
                    LocalBroadcastManager.getInstance(ErmuApplication.getInstance()).sendBroadcast(new Intent("com.cyrotec.get_local_server_ip_failed"));
                    break;
            }
        }
    };


    private LocalRobotCtrl() {

    }

    public static synchronized LocalRobotCtrl getInstance() {
        if (instance == null) {
            instance = new LocalRobotCtrl();
        }
        return instance;
    }

    public boolean sendMessage(BaseMessage message) {
        // Returns false when 50 requests are already waiting.
        return strRequests.offer(message.createLocalMessage());
    }

    public boolean isLocalServerReady() {
        // Both null and "" count as not ready.
        return !TextUtils.isEmpty(serverIp);
    }

    LocalCtrlClient ctrlClient;

    public void startLocalCtrl() {
        // A new client thread is started only when there is no live one, for example after the
        // previous client exited on a failed request.
        if (ctrlClient == null || !ctrlClient.isAlive() || ctrlClient.getState() == Thread.State.TERMINATED) {
            ctrlClient = new LocalCtrlClient();
            ctrlClient.start();
        }
    }

    private GetServerIP getServerIP;

    public void getLocalServerIp() {
        if (getServerIP != null) {//结束上一次还在等待的查找
            // Dropping the old pending timeout stops it from firing during the new lookup and
            // failing it early.
            mHandler.removeMessages(WHAT_GET_IP_TIMEOUT);
            getServerIP.close();
        }
        getServerIP = new GetServerIP();
        getServerIP.start();
    }

    public void refreshLocalServerIp() {
        // Stale requests are discarded so that nothing queued earlier is sent to the address about
        // to be rediscovered.
        serverIp = null;
        strRequests.clear();
        getLocalServerIp();
    }

    class GetServerIP extends Thread {

        /**
         * A 20 KiB buffer that is reused for every received packet.
         */
        private byte[] buffer = new byte[20 * 1024];
        private int serverPort = 34519;
        private DatagramSocket udpSocket;
        /**
         * Volatile because close() and the posted success runnable read or write it from other
         * threads.
         */
        private volatile boolean running = true;

        @Override
        public void run() {

            // The timeout is armed before any socket work. If no matching reply has been accepted
            // within 500 ms, the handler reports failure.
            mHandler.sendEmptyMessageDelayed(WHAT_GET_IP_TIMEOUT, 500);

            try {
                udpSocket = new DatagramSocket();
                udpSocket.setReuseAddress(true);
                int port = udpSocket.getLocalPort();
                DatagramPacket dataPacket = new DatagramPacket(buffer, buffer.length);
                // The payload tells the responder which port to answer on; a local port of 50123
                // gives "getip,50123".
                String strData = "getip," + port;
                dataPacket.setData(strData.getBytes());
                dataPacket.setLength(strData.getBytes().length);
                dataPacket.setPort(serverPort);
                // The destination comes from the god.robot_broadcast system property and defaults
                // to the limited broadcast address.
                dataPacket.setAddress(InetAddress.getByName(System.getProperty("god.robot_broadcast", "255.255.255.255")));
                udpSocket.send(dataPacket);

                // receive blocks until a packet arrives. If close() shuts the socket, receive
                // throws and the catch ends the thread.
                while (running) {
                    DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                    udpSocket.receive(responsePacket);
                    byte[] responseByte = responsePacket.getData();
                    // Only the received length is decoded, because the shared buffer may still
                    // hold bytes from a longer earlier packet.
                    String response = new String(responseByte, responsePacket.getOffset(), responsePacket.getLength());

                    Logger.v("获取ip地址的反馈:" + response);
                    if (response == null)
                        continue;
                    final String[] arr = response.split(",");
                    String robotOnlyId = UserUtil.getCurrentUser().getCurrentRobot() != null ? UserUtil.getCurrentUser().getCurrentRobot().getOnlyId() : "";
                    if (!arr[0].equals(robotOnlyId)) {
                        continue;
                    }
                    mHandler.post(new Runnable() {//和超时在同一线程处理，超时后不再算成功
                        @Override
                        public void run() {
                            // running is checked again because close() may have run between the
                            // receive and this runnable.
                            if (!running) {
                                return;
                            }
                            serverIp = arr[1];
                            mHandler.removeMessages(WHAT_GET_IP_TIMEOUT);
                            startLocalCtrl();
                            LocalBroadcastManager.getInstance(ErmuApplication.getInstance()).sendBroadcast(new Intent("com.cyrotec.get_local_server_ip"));
                        }
                    });
                    // Listening stops at the first reply from the current robot.
                    break;
                }
                udpSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket is what unblocks a pending receive; clearing running alone would not.
         */
        private void close() {
            serverIp = null;
            running = false;
            if (null != udpSocket)
                udpSocket.close();
        }
    }

    class LocalCtrlClient extends Thread {

        public static final int DEFAULT_PORT = 20169;
        private volatile boolean running = true;

        /**
         * Opens one connection per request, with a 500 ms connect timeout and a 5 s read timeout.
         * It reads until the server closes and returns the text, or null on any exception.
         */
        private String connServer(String request) {
            Logger.v("local ctrl request:" + request);
            Socket socket = null;
            OutputStream out = null;
            InputStream in = null;
            String resultMsg = null;
            try {
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(serverIp, DEFAULT_PORT);
                socket.setSoTimeout(5 * 1000);
                socket.setSendBufferSize(32 * 1024);
                socket.setReceiveBufferSize(32 * 1024);
                socket.setTcpNoDelay(true);
                socket.connect(socketAddress, 500);
                out = socket.getOutputStream();
                PrintWriter pw = new PrintWriter(out);
                pw.write(request);
                pw.flush();
                // Half-closing the output marks the end of the request while the input side stays
                // open for the reply.
                socket.shutdownOutput();
                StringBuilder sb = new StringBuilder();
                in = socket.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        in));

                String info = "";
                // Lines are joined without separators, so a multi-line reply becomes one string.
                while ((info = br.readLine()) != null) {
                    sb.append(info);
                }

                resultMsg = sb.toString();
                br.close();
                pw.close();
                socket.close();
                Logger.v("socket closed");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the streams and socket even when connect or read
                // failed. On success they are already closed, and closing again is harmless.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return resultMsg;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Blocks until a request is queued, so requests go out one at a time in queue
                    // order.
                    String request = strRequests.take();
                    String response = connServer(request);
                    if (response != null) {
                        Logger.v("local ctrl, json msg : " + response);
                        Gson gson = new Gson();
                        // The reply's type picks which message class decodes ext. Types not listed
                        // are ignored.
                        MyMsgAttachment attachment = gson.fromJson(response, MyMsgAttachment.class);
                        if (attachment != null) {
                            switch (attachment.type) {
                                case AttachmentType.CTRL_BACK:
                                    CtrlBackMessage ctrlBackMessage = JsonUtils.getInstance().fromJson(attachment.ext, CtrlBackMessage.class);
                                    CtrlBackHandler.getInstance().handleCtrlBackMsg(ctrlBackMessage);
                                    break;
                                case AttachmentType.GET_STATE_BACK:
                                    GetStateBackMessage backMessage = JsonUtils.getInstance().fromJson(attachment.ext, GetStateBackMessage.class);
                                    GetStateBackHandler.getInstance().handleGetStateBack(backMessage);
                                    break;
                            }
                        }
                    } else {
                        // A null reply means the connection or read failed. Pending requests are
                        // dropped, discovery restarts, and this thread exits; a later successful
                        // discovery starts a new client.
                        strRequests.clear();
                        serverIp = null;
                        refreshLocalServerIp();
                        break;
                    }

                } catch (Exception e) {
                    // Parse or handler exceptions are logged and the loop moves on to the next
                    // request.
                    e.printStackTrace();
                }

            }
        }

        /**
         * The flag is checked only between requests, so a thread waiting in take keeps waiting
         * until something is queued.
         */
        private void close() {
            running = false;
        }
    }
}
