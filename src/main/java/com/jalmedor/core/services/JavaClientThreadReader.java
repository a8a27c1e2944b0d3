/*
 * One instance serves one connection and runs its whole run body while holding its own monitor,
 * the same object JavaClient.main waits on. run opens the streams, calls onConnect, then reads one
 * character at a time up to each '\0'. It splits the collected text on '|' and either answers ECHO
 * itself or hands the fields to onMessage. When the stream ends or an error is reported, the
 * finally block closes the socket, calls onDisconnect, sets JavaClient.isNotConnected to true and
 * notifies, letting main open a new connection.
 */
package com.jalmedor.core.services;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.regex.Pattern;

/**
 * The thread that reads '\0'-terminated messages from the server and passes them to the listener
 */
class JavaClientThreadReader extends Thread {
    public final static String TAG = "JavaClientThreadReader";
    Socket socket; // The client socket
    PrintWriter writer = null;
    BufferedReader reader = null;
    JavaClient.Listener mListener;

    public JavaClientThreadReader(Socket socket, JavaClient.Listener listener) {
        this.socket = socket;
        mListener = listener;
    }

    public void run() {
        synchronized (this) {
            try {
                reader = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));
                // Auto-flush on a PrintWriter applies only to println, printf and format, so the
                // print calls here and in send flush explicitly.
                writer = new PrintWriter(new OutputStreamWriter(
                        socket.getOutputStream()), true);

                mListener.onConnect();
                char[] ch = new char[1];
                if (!socket.isClosed()) {
                    try {
                        readLoop:
                        while ((reader.read(ch, 0, 1)) != -1) {
                            StringBuffer line = new StringBuffer();
                            if (socket.isClosed()) {
                                break;
                            }
                            while (ch[0] != '\0') {
                                line.append(ch[0]);
                                // stream ended in the middle of a message
                                if (reader.read(ch, 0, 1) == -1) {
                                    break readLoop;
                                }
                            }
                            String msg = line.toString();
                            // Example: "BAL|12.50" gives {"BAL", "12.50"}; split drops trailing
                            // empty strings, so "ECHO|" gives {"ECHO"}, and an empty message gives
                            // {""}, which reaches onMessage.
                            String[] param = Pattern.compile("[|]").split(msg);
                            // The keep-alive reply goes straight to the writer, and the listener
                            // never sees ECHO in any letter case.
                            if (param[0].equalsIgnoreCase("ECHO")) {
                                writer.print("ECHO" + '|' + '\0');
                                writer.flush();
                            } else {
                                mListener.onMessage(param);
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        mListener.onError(e);
                    } catch (IOException e) {
                        mListener.onError(e);
                    } catch (Exception e) {
                        mListener.onError(e);
                    }
                    reader.close();
                    writer.close();
                    socket.close();
                }
            } catch (IOException e) {
                mListener.onError(e);
            } catch (Exception e) {
                mListener.onError(e);
            } finally {
                // After the normal path above the socket is closed but not null, so this branch
                // still runs; closing it again has no effect, and onDisconnect is reported once.
                if (socket != null)
                    try {
                        socket.close();
                        Log.i(TAG, "Closing JavaThread " + Thread.currentThread().getName());
                        socket = null;
                        mListener.onDisconnect(0, "Closing JavaThread " + Thread.currentThread().getName());
                    } catch (IOException e) {
                        mListener.onError(e);
                    }
                JavaClient.isNotConnected = true;
                notify();
            }
        }
    }

    void send(String msg) {
        // writer is set only inside run, so a message sent before the thread has opened its
        // streams is dropped without notice; each message gets its '\0' terminator here.
        if (writer == null) return;
        writer.print(msg + '\0');
        writer.flush();
    }
}
