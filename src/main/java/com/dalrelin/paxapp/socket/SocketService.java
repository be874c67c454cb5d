/*
 * Keeps one TCP connection to the server whose host and port come from PaxApp.session, logs in
 * over it, then moves framed messages both ways. After a successful handshake SendThread drains
 * sendQueue onto the socket, ReceiveThread decodes frames through ProtocolCodec into receiveQueue,
 * and DispatchThread hands each one to the listeners registered under its command number. init
 * must run before start and stop, since they use the context and handlers it sets up. Failures end
 * in closeConnection plus scheduleReconnect, which calls connect again after five seconds while
 * started holds; a redirect reply instead rewrites host and port and reconnects at once.
 */
package com.dalrelin.paxapp.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valmetor.gbpassenger.PaxApp;
import com.dalrelin.paxapp.helper.MyHelper;
import com.dalrelin.paxapp.socket.protocol.Protocol;
import com.dalrelin.paxapp.socket.protocol.ProtocolCodec;
import com.dalrelin.paxapp.socket.util.ListenerMap;
import com.dalrelin.paxapp.socket.util.LoginMessageBuilder;
import com.dalrelin.paxapp.socket.util.NetStatusWatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;

/**
 * socket service
 */
public class SocketService {

    /**
     * Set by start and cleared by stop; the retry task reconnects only while it is true.
     */
    public boolean started = false;
    /**
     * True from a successful handshake until the next closeConnection; SendThread drops queued
     * messages while it is false, and reconnect uses it so one broken link is handled once.
     */
    public boolean connected = false;
    /**
     * Also the monitor that sendMessage notifies and SendThread.waitForMessage waits on.
     */
    public ConcurrentLinkedQueue<Protocol> sendQueue = new ConcurrentLinkedQueue<Protocol>();
    public ConcurrentLinkedQueue<Protocol> receiveQueue = new ConcurrentLinkedQueue<Protocol>();
    /**
     * DispatchThread looks up String.valueOf(cmd), so a listener registered as "5001" gets frames
     * with command 5001; connection state changes go to every listener under every key.
     */
    protected ListenerMap<String, SocketListener> listeners = new ListenerMap<String, SocketListener>();
    protected Socket socket;
    protected String host;
    protected String port;
    protected Context context;
    protected Timer timer;
    protected TimerTask retryTask;
    protected SendThread sendThread;
    protected ReceiveThread receiveThread;
    protected DispatchThread dispatchThread;
    protected long lastRetryTime;
    /**
     * Created and registered in init; socketManager's heartbeat is ensured after each handshake
     * and stopped in stop when the session is logged in.
     */
    protected HeartbeatHandler socketManager;
    protected OrderEventHandler connectionMonitor;
    protected NearbyCarHandler dataReporter;
    protected PushMessageHandler heartbeatSender;
    protected ForceOfflineHandler messageStore;

    /**
     * If the link is already up, the success broadcast in connect has passed, so the new listener
     * is told here; returns true only then, false when not connected or when the listener throws.
     */
    public boolean registerListener(String name, SocketListener l) {
    	
        listeners.put(name, l);

        try {

            if (connected) {
                l.onStateChange("com.valmetor.gbdriver.action.socket.connection_success");
                return true;
            }
        } catch (Throwable ignore) {
            Log.e("SocketService", "registerListener onConnectionStatusChanged get error:", ignore);
        }
        return false;
    }

    /**
     * The queue is concurrent, so adding needs no lock; notifyAll must hold the monitor and wakes
     * SendThread early, which otherwise polls again within two seconds.
     */
    public void sendMessage(Protocol p) {
        this.sendQueue.add(p);
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
    }

    public void init(Context ctx) {
        context = ctx;

        socketManager = new HeartbeatHandler();
        socketManager.register(context);
        connectionMonitor = new OrderEventHandler();
        connectionMonitor.register(context);
        heartbeatSender = new PushMessageHandler();
        heartbeatSender.register(context);
        messageStore = new ForceOfflineHandler();
        messageStore.register(context);
        dataReporter = new NearbyCarHandler();
        dataReporter.register(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Re-read on every start and retry, so an address saved from a redirect is used next time.
     */
    protected void loadConfig() {
    	host = PaxApp.session.getSocketAddress();
        port = PaxApp.session.getSocketPort();
    }

    public void start() {
        if (!started) {
            started = true;
            loadConfig();
            connect();
        }
    }

    /**
     * started is cleared first so a retry task already scheduled finds it false and does not
     * connect.
     */
    public void stop() {
        started = false;

        if(PaxApp.session.isLoggedIn()){
            socketManager.stopHeartbeat();
        }


        host = null;
        closeConnection();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectivityReceiver);
    }

    /**
     * Synchronized like connect, so when SendThread and ReceiveThread fail together they run it in
     * turn; the first clears connected through closeConnection and the second returns at the check
     * below, giving one retry per broken link.
     */
    public synchronized void reconnect() {
        try {
            if (!started || !(connected)) {
                return;
            }
            Log.d("SocketService", "reconn in onConnectionError.........");
            Set<SocketListener> listenerList;

            for (Iterator<Set<SocketListener>> lit = listeners.values().iterator(); lit.hasNext(); ) {
                listenerList = lit.next();
                for (SocketListener l : listenerList) {
                    if (l != null) {
                        l.onStateChange("com.valmetor.gbdriver.action.socket.connection_failed");
                    }
                }
            }
            sendQueue.clear();

            closeConnection();
            scheduleReconnect();
        } catch (Throwable e) {
            Log.e("SocketService", "reconnection error", e);
        }
    }

    /**
     * No network when the watcher's state is off, or on GPRS with a WAP APN; any other case counts
     * as available. connect gives up only when this and MyHelper.isNetworkConnected both report
     * none.
     */
    protected boolean isNetworkAvailable() {

        boolean netAvailable;

        NetStatusWatcher watcher = PaxApp.instance.getNetStatusWatcher();

        if (TextUtils.equals(watcher.getNetworkState(), "NETWORK_CONNECTION_OFF")) {
            netAvailable = false;
        } else {
            if (TextUtils.equals(watcher.getConnectionType(), "NETWORK_CONNECTION_TYPE_WIFI")) {
                netAvailable = true;
            } else if (TextUtils.equals(watcher.getConnectionType(), "NETWORK_CONNECTION_TYPE_GPRS")
                    && TextUtils.equals(watcher.getApnType(), "CONNECTION_APN_TYPE_WAP")) {
                netAvailable = false;
            } else {
                netAvailable = true;
            }
        }

        return netAvailable;
    }

    /**
     * Closing the reader makes a read blocked in ReceiveThread fail, so that thread leaves its
     * loop; its call to reconnect then returns because connected is already false. Errors closing
     * the socket are ignored.
     */
    protected void closeConnection() {
        connected = false;
        if (sendThread != null) {
            sendThread.stopped = true;
            sendThread.interrupt();
            sendThread = null;
        }
        if (receiveThread != null) {
            receiveThread.stopped = true;
            receiveThread.interrupt();
            if (receiveThread.reader != null) {
                try {
                    receiveThread.reader.close();
                } catch (IOException e) {
                    Log.e("SocketService", "close rt.dis error : ", e);
                }
            }
            receiveThread = null;
        }

        if (dispatchThread != null) {
            dispatchThread.stopped = true;
            dispatchThread.interrupt();
            dispatchThread = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) { }
        }
    }

    /**
     * Returns null on failure, having already scheduled a retry, so connect does nothing more this
     * attempt.
     */
    protected Socket createSocket2() {

        Socket socket = null;
        Log.d("SocketService", "the socketHost is " + host + ", the " + "socketHostPort is " + port);

        try {
            // new Integer throws for a null or non-numeric port, which the catch turns into a
            // retry.
            socket = SocketFactory.getDefault().createSocket(host, new Integer(port));
        } catch (Exception e) {
            scheduleReconnect();
        }
        return socket;
    }

    /**
     * Handshake order: write the login message, skip the reply header, read one framed response,
     * then act on its kind.
     */
    protected synchronized void connect() {

        if (!isNetworkAvailable() && !MyHelper.isNetworkConnected(context)) {
            closeConnection();
            scheduleReconnect();
            return;
        }

        if (connected)
            return;

        try {
            // connect socket and register

            socket = createSocket2();

            if (socket != null) {

                OutputStream os = socket.getOutputStream();

                byte http[] = LoginMessageBuilder.build(context).getBytes("UTF-8");
                os.write(http);
                os.flush();
                DataInputStream dis = new DataInputStream(socket.getInputStream());

                ProtocolCodec.skipHeader(dis);

                String result = ProtocolCodec.readResponse(dis);
                if (result != null && result.indexOf("Redirect") != -1) {

                    Log.e("Socket", result.toString());
                    // For "Redirect:socket.example:9000", split(":") gives Redirect,
                    // socket.example and 9000, so host becomes socket.example and port 9000; with
                    // only two parts the port becomes 8088. Both are saved so later loadConfig
                    // calls keep them.
                    host = result.toString().split(":")[1]; //split redirect server host
                    PaxApp.session.setSocketAddress(host);

                    try {
                        if (result.toString().split(":").length > 2) { //split redirect server port
                            port = result.toString().split(":")[2];
                        } else {
                            port = "8088";
                        }
                        PaxApp.session.setSocketPort(port);
                    } catch (Exception e) {
                        port = PaxApp.session.getSocketPort();
                    }

                    // The old socket is closed and the new address is tried straight away, without
                    // the five-second delay.
                    closeConnection();
                    connect();

                } else if (result != null && result.contains("LoginFail")) {
                    // Also reached when the response decoded to no known protocol; retried after
                    // the usual delay.
                    closeConnection();
                    scheduleReconnect();
                } else {
                    // Any other result, ConnectSuccess or the null readResponse gives for another
                    // known command, starts the three worker threads on the logged-in streams.
                    sendThread = new SendThread();
                    sendThread.stopped = false;
                    sendThread.outputStream = new DataOutputStream(os);

                    receiveThread = new ReceiveThread();
                    receiveThread.stopped = false;
                    receiveThread.reader = dis;

                    dispatchThread = new DispatchThread();
                    dispatchThread.stopped = false;

                    // Set before the threads start, because SendThread clears sendQueue whenever
                    // it sees connected false.
                    connected = true;

                    sendThread.start();
                    receiveThread.start();
                    dispatchThread.start();
                    Log.v("SocketService", "setup connection ok");

                    socketManager.ensureHeartbeat();

                    try {

                        // A throw from one listener is logged and ends this loop for the rest.
                        for (String name : listeners.keys()) {
                            Set<SocketListener> set = listeners.get(name);

                            for (SocketListener l : set) {
                                if (l != null) {
                                    l.onStateChange("com.valmetor.gbdriver.action.socket.connection_success");
                                }
                            }
                        }

                    } catch (Throwable t) {
                        Log.e("SocketService", "setup connection:onConnectionStatusChanged ", t);
                    }
                }
            }
        } catch (Exception e) {
            closeConnection();
            Log.e("SocketService", "exception on initial socket connection", e);
            scheduleReconnect();

        } catch (Error e) {
            closeConnection();
            Log.e("SocketService", "error on initial socket connection", e);
            scheduleReconnect();
        }
    }

    /**
     * Cancels any earlier timer and task so one retry is pending, then runs loadConfig and connect
     * on a new daemon timer after 5000 ms; the task checks started when it fires, so a stop in
     * between prevents the reconnect.
     */
    protected void scheduleReconnect() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer(true);

        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }

        retryTask = new TimerTask() {
            @Override
            public void run() {
                if (started) {
                    Log.d("SocketService", "delay call doconnect()");

                    loadConfig();
                    connect();
                }
            }
        };

        timer.schedule(retryTask, 5000L);

        lastRetryTime = System.currentTimeMillis();
    }

    /**
     * Each protocol goes out as a 4-byte big-endian length then its toBytes payload: a 300-byte
     * payload follows the bytes 0, 0, 1, 44. An IO error calls reconnect and ends the thread, then
     * the stream is closed.
     */
    protected class SendThread extends Thread {
        protected boolean stopped;
        protected OutputStream outputStream;

        @Override
        public void run() {

            while (!stopped) {
                Protocol p = sendQueue.poll();
                if (p == null) {
                    waitForMessage();
                } else {
                    try {
                        if (connected) {
                            // length prefix, then the payload
                            byte[] result = p.toBytes();
                            byte[] bytesLen = ProtocolCodec.intToBytes(result.length);
                            outputStream.write(bytesLen);
                            outputStream.write(result);
                            outputStream.flush();
                        } else {
                            sendQueue.clear();
                            Log.v("SocketService", "unconnected");
                        }
                    }  catch (SocketException socketE) {
                        Log.e("SocketService", "it has broken pipe error, not influence user's socket link");
                        reconnect();
                        break;

                    } catch (IOException e) {
                        Log.e("SocketService", "error while send protocol:" + p.getCmd(), e);
                        reconnect();
                        break;
                    }

                }
            }


            try {
                outputStream.close();
                outputStream = null;
            }catch (IOException e){
                e.printStackTrace();
            }

        }

        /**
         * The two-second timeout makes the loop recheck stopped without a notify; the interrupt
         * from closeConnection ends the wait early.
         */
        protected void waitForMessage() {
            synchronized (sendQueue) {
                try {

                    sendQueue.wait(2000L);
                } catch (InterruptedException ignore) { }
            }
        }
    }

    /**
     * Frames whose command has no protocol class decode to null and are skipped. Any exception or
     * error calls reconnect and ends the loop, after which the streams are closed.
     */
    protected class ReceiveThread extends Thread {
        protected boolean stopped;
        protected InputStream stream;
        DataInputStream reader;

        @Override
        public void run() {
            while (!stopped && !interrupted()) {
                try {

                    Protocol p = ProtocolCodec.getInstance().readProtocol(reader);


                    Log.e("SocketService", "RecvTask " + (p != null ? p.getCmd() : null));
                    if (p != null) {
                        receiveQueue.offer(p);
                        // Notifies on the dispatch thread object because
                        // DispatchThread.waitForMessage waits on itself.
                        synchronized (dispatchThread) {
                            dispatchThread.notifyAll();
                        }
                    }
                } catch (Exception e) {
                    Log.e("SocketService", "error while reading socket", e);
                    reconnect();
                    break;

                } catch (Error e) {
                    reconnect();
                    break;
                }
            }

                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * A listener that throws an Exception is logged and the others still get the message; frames
     * with no matching key are dropped.
     */
    protected class DispatchThread extends Thread {
        protected boolean stopped;

        @Override
        public void run() {
            while (!stopped) {
                Protocol p = receiveQueue.poll();

                if (p == null) {
                    waitForMessage();
                } else {

                    Log.d("SocketService", "DispatchTask p.getCmd=" + p.getCmd());

                    Set<SocketListener> l = listeners.get(String.valueOf(p.getCmd()));

                    if (l != null) {
                        for (SocketListener listener : l) {
                            try {
                                listener.onMessage(p);
                            } catch (Exception e) {
                                Log.e("SocketService", "error while fire message to: " + listener.toString(), e);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Checking isEmpty under the monitor ReceiveThread notifies on means a frame offered
         * before the check is seen, and one offered after is followed by a notify that arrives
         * only once wait has released the lock. The wait has no timeout; the interrupt from
         * closeConnection ends it.
         */
        protected void waitForMessage() {
            synchronized (this) {
                try {
                    if (receiveQueue.isEmpty()) {
                        wait();
                    }
                } catch (InterruptedException ignore) { }
            }
        }
    }
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
