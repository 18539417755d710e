// Stand-in for codebutler's android-websockets client (not served by any registry): it hands on to Java-WebSocket's client.
package com.codebutler.android_websockets;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A web socket client that opens with extra HTTP headers and tells its Listener, on the main
 * looper, of the connection, each message, the disconnection and errors.
 */
public class WebSocketClient {

    /**
     * Receives the socket's events.
     */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocketClient socket;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        this.listener = listener;
        Map<String, String> headers = new HashMap<String, String>();
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        socket = new SocketClient(uri, headers);
    }

    /** Opens the connection in the background; onConnect or onError follows. */
    public void connect() {
        socket.connect();
    }

    /** Closes the connection; onDisconnect follows. */
    public void disconnect() {
        socket.close();
    }

    /** Sends a text message; a socket that is not open reports onError instead. */
    public void send(String message) {
        try {
            socket.send(message);
        } catch (WebsocketNotConnectedException e) {
            postError(e);
        }
    }

    private void postError(final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    // Java-WebSocket's client, whose callbacks run on its own thread and are posted to the main looper.
    private class SocketClient extends org.java_websocket.client.WebSocketClient {

        SocketClient(URI uri, Map<String, String> headers) {
            super(uri, headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(data);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // A connection that never opened was already reported through onError.
            if (code == CloseFrame.NEVER_CONNECTED) {
                return;
            }
            // A connection lost without a closing handshake reports code 0, which the listener
            // takes as a lost connection to reconnect.
            final int disconnectCode = code == CloseFrame.ABNORMAL_CLOSE ? 0 : code;
            final String disconnectReason = reason;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(disconnectCode, disconnectReason);
                }
            });
        }

        @Override
        public void onError(Exception error) {
            postError(error);
        }
    }
}
