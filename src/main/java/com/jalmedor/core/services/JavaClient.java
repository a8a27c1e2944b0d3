/*
 * Keeps a TCP connection going, using static state shared with JavaClientThreadReader. main
 * records host, port and listener, connects with retry, and starts a reader thread on the socket.
 * It then waits on that thread's monitor until the reader sets isNotConnected back to true and
 * notifies. While that flag is true, the outer loop connects again, so main blocks its calling
 * thread for as long as reconnecting goes on. Send and Disconnect act on whichever reader is
 * current.
 */
package com.jalmedor.core.services;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class JavaClient {

    private static final String TAG = "JavaClient";
    static boolean isNotConnected = true;
    static String host = "";
    static int port = 0;
    static Socket socket = null;
    static JavaClientThreadReader reader;
    static Listener mListener;

    /**
     * Needs the host in args[0] and the port in args[1]; fewer than two arguments calls
     * System.exit and ends the whole process, and a non-numeric port throws NumberFormatException.
     */
    public static void main(String args[], Listener listener) {
        if (args.length < 2) {
            Log.i(TAG, "wrong args .. should be java JavaClient host port");
            System.exit(1);
        }

        mListener = listener;

        host = args[0].trim();
        port = Integer.parseInt(args[1].trim());
        while (isNotConnected) {
            socket = connectToServer();
            isNotConnected = false;
            Log.i(TAG, "Connected to Server " + socket.getRemoteSocketAddress());
            JavaClientThreadReader current = reader = new JavaClientThreadReader(socket, mListener);
            current.start();
            try {
                // If the reader's run already holds this lock, the block waits for run to finish,
                // by which time the flag is true and wait is skipped; otherwise wait releases the
                // lock so run can proceed and later notify.
                synchronized (current) {
                    while (!isNotConnected) current.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Boolean isConnected() {
        return !isNotConnected;
    }

    public static void Send(String msg) {
        if (reader != null) reader.send(msg);
    }

    public static void Disconnect() {
        Socket connected = socket;
        if (reader != null) {
            // Interrupting alone does not unblock a socket read; closing the socket below makes
            // the read fail, so the reader's finally sets the flag and wakes main to reconnect.
            reader.interrupt();
            reader = null;
        }
        socket = null;
        // closed last, so the reconnect that follows keeps its own socket and reader
        if (connected != null) {
            try {
                connected.close();
            } catch (IOException e) {
                mListener.onError(e);
            }
        }
    }

    // Connects to the server by host name and port number, retrying every 5 seconds until it succeeds

    static Socket connectToServer() {
        Socket _socket = null;
        do {
            try {
                _socket = new Socket(host, port); // try to connect
            } catch (IOException e) {
                mListener.onError(e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                }
            }
        } while (_socket == null);
        return _socket;
    }

    public interface Listener {
        public void onMessage(String[] packetParam);

        public void onConnect();

        public void onError(Exception exception);

        public void onDisconnect(int code, String reason);
    }

    public static void closeThread() {

    }
}
