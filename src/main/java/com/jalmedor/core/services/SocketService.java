/*
 * Singleton front for JavaClient: StartService records host, port and listener and, unless already
 * connected, runs JavaClient.main on a pool thread, where it blocks while the connection is kept
 * up. Send and isConnected forward straight to JavaClient.
 */
package com.jalmedor.core.services;

import android.os.AsyncTask;

public class SocketService {
    private static SocketService ourInstance = new SocketService();
    private static JavaClient.Listener mListener = null;
    private static String _host = "", _port = "";

    public static SocketService getInstance() {
        return ourInstance;
    }

    private SocketService() {
    }

    public void StartService(String host, String port, JavaClient.Listener listener) {
        mListener = listener;
        _host = host;
        _port = port;
        if (isConnected())
            return;
        // The pool executor is used because main does not return while connected, which would
        // stall other tasks queued on AsyncTask's default serial executor.
        new RunSocket().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void Send(String msg) {
        JavaClient.Send(msg);
    }

    public Boolean isConnected() {
        return JavaClient.isConnected();
    }

    private class RunSocket extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JavaClient.main(new String[]{_host, _port}, mListener);
            return null;
        }
    }
}
