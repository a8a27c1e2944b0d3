package com.jalmedor.core.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    private static String readMessage(InputStream in) throws Exception {
        StringBuilder message = new StringBuilder();
        for (int c = in.read(); c != '\0'; c = in.read()) {
            message.append((char) c);
        }
        return message.toString();
    }

    @Test
    public void clientAnswersEchoSplitsFieldsSendsAndReportsDisconnectAndErrors() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        ServerSocket server = new ServerSocket(0);
        SocketService.getInstance().StartService("127.0.0.1", String.valueOf(server.getLocalPort()), new JavaClient.Listener() {
            public void onMessage(String[] packetParam) { heard.add(packetParam); }
            public void onConnect() { heard.add("connect"); }
            public void onError(Exception exception) { heard.add(exception); }
            public void onDisconnect(int code, String reason) { heard.add("disconnect"); }
        });
        Socket terminal = server.accept();
        assertEquals("connect", heard.poll(10, TimeUnit.SECONDS));
        assertTrue(SocketService.getInstance().isConnected());
        OutputStream out = terminal.getOutputStream();
        InputStream in = terminal.getInputStream();

        out.write("ECHO\0UPDATE_STATUS|T01|1001|D\0".getBytes(StandardCharsets.UTF_8));
        assertEquals("ECHO|", readMessage(in));
        assertArrayEquals(new String[]{"UPDATE_STATUS", "T01", "1001", "D"}, (String[]) heard.poll(10, TimeUnit.SECONDS));

        SocketService.getInstance().Send("TERMID|1001|abc");
        assertEquals("TERMID|1001|abc", readMessage(in));

        server.close();
        terminal.close();
        assertEquals("disconnect", heard.poll(10, TimeUnit.SECONDS));
        // the client keeps trying to reconnect, and each refused try is an error
        Object error = heard.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(error), error instanceof java.net.ConnectException);
    }
}
