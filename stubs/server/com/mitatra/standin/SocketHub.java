package com.mitatra.standin;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server's real-time socket: a client registers with "REG`userId`clientId`sessionKey" and gets "SRE"
 * ("CLOSE" when the session is not that user's);
 * "GPS`userId`tourId`lat`lng`sessionKey" moves a driver; the server pushes PCB, NGB, CGB and RLNJ messages to users.
 */
public class SocketHub extends WebSocketServer {

    private final Store store;
    private final Map<String, WebSocket> byUser = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    SocketHub(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    int awaitPort() {
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return getPort();
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String[] parts = message.split("`");
        if (parts[0].equals("REG") && parts.length >= 4) {
            synchronized (store) {
                JsonObject user = store.userBySession(parts[3]);
                if (user != null && parts[1].equals(Store.text(user, "userId"))) {
                    byUser.put(parts[1], conn);
                    conn.send("SRE");
                } else {
                    conn.send("CLOSE");
                }
            }
        } else if (parts[0].equals("GPS") && parts.length >= 6) {
            synchronized (store) {
                store.driverMoved(parts[1], Double.parseDouble(parts[3]), Double.parseDouble(parts[4]));
            }
        }
    }

    /** Sends a message to a registered user; false when that user has no open socket. */
    public boolean sendTo(String userId, String message) {
        WebSocket conn = byUser.get(userId);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        conn.send(message);
        return true;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        byUser.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
