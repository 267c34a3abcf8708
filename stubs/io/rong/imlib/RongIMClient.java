package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the Rong IM cloud client (no registry serves it): only the members the app calls.
 * It keeps the app's two listeners, connect/disconnect change and report the connection status,
 * and push(...) is the server side: it hands a message or a status change to those listeners.
 */
public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();
    private static String appKey;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageWrapperListener receiveMessageListener;
    private static ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public enum ErrorCode {NOT_INITIALIZED}

    public interface ConnectionStatusListener {
        enum ConnectionStatus {CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT}

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageWrapperListener {
        boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * The stand-in keeps no accounts: a token that is not blank is accepted and names the user.
     */
    public static void connect(String token, ConnectCallback callback) {
        if (appKey == null) {
            callback.onError(ErrorCode.NOT_INITIALIZED);
        } else if (token == null || token.trim().isEmpty()) {
            callback.onTokenIncorrect();
        } else {
            push(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            callback.onSuccess(token);
        }
    }

    public void disconnect() {
        push(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    /** Server side: delivers a message now; false when no receive listener is registered yet. */
    public static boolean push(Message message) {
        if (receiveMessageListener == null) {
            return false;
        }
        message.setReceivedTime(System.currentTimeMillis());
        return receiveMessageListener.onReceived(message, 0, false, false);
    }

    /** Server side: changes the connection status and reports it to the status listener. */
    public static void push(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }
}
