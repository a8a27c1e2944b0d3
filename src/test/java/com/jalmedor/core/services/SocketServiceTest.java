/*
 * One ordered end-to-end test of the SocketService singleton and its JavaClient, with a plain
 * ServerSocket as the server and messages as NUL-terminated text. The steps share one static
 * client and one queue of callbacks, so each check depends on what the step before it left:
 * connect, echo reply, split message, send, disconnect and reconnect, and refused tries after the
 * server closes. Between these it checks that an XMLService download still completes while the
 * socket task is running.
 */
package com.jalmedor.core.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    /**
     * Reads one message up to its NUL terminator, which is consumed and not returned; each byte
     * becomes one char, so only single-byte text comes back intact.
     */
    private static String readMessage(InputStream in) throws Exception {
        StringBuilder message = new StringBuilder();
        for (int c = in.read(); c != '\0'; c = in.read()) {
            message.append((char) c);
        }
        return message.toString();
    }

    @Test
    public void clientAnswersEchoSplitsFieldsSendsReconnectsDisconnectsAndReportsErrors() throws Exception {
        // Collects every listener callback in arrival order, mixing strings, field arrays and
        // exceptions, so each poll checks both the kind and the order of events.
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is passed to the client as a string.
        ServerSocket server = new ServerSocket(0);
        // nothing to send to before the service starts; the message is dropped
        SocketService.getInstance().Send("TERMID|1001|abc");
        SocketService.getInstance().StartService("127.0.0.1", String.valueOf(server.getLocalPort()), new JavaClient.Listener() {
            public void onMessage(String[] packetParam) { heard.add(packetParam); }
            public void onConnect() { heard.add("connect"); }
            public void onError(Exception exception) { heard.add(exception); }
            public void onDisconnect(int code, String reason) { heard.add("disconnect"); }
        });
        // Blocks until the client connects; the connect callback is checked only after that.
        Socket terminal = server.accept();
        assertEquals("connect", heard.poll(10, TimeUnit.SECONDS));
        assertTrue(SocketService.getInstance().isConnected());
        // the socket task holds its thread for good; a download started after it still runs
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("page".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        http.start();
        BlockingQueue<String> pages = new LinkedBlockingQueue<>();
        new XMLService().getExternalInputStream("http://127.0.0.1:" + http.getAddress().getPort() + "/", pages::add);
        assertEquals("page", pages.poll(10, TimeUnit.SECONDS));
        http.stop(0);
        OutputStream out = terminal.getOutputStream();
        InputStream in = terminal.getInputStream();

        // Two messages in one write: the client must split on NUL. ECHO is answered with "ECHO|"
        // on the socket, and the second message reaches onMessage split on '|' into four fields.
        out.write("ECHO\0UPDATE_STATUS|T01|1001|D\0".getBytes(StandardCharsets.UTF_8));
        assertEquals("ECHO|", readMessage(in));
        assertArrayEquals(new String[]{"UPDATE_STATUS", "T01", "1001", "D"}, (String[]) heard.poll(10, TimeUnit.SECONDS));

        // Once connected, Send writes the text followed by a NUL.
        SocketService.getInstance().Send("TERMID|1001|abc");
        assertEquals("TERMID|1001|abc", readMessage(in));

        // Disconnect closes the connection while the client reads from it; the client connects again
        JavaClient.Disconnect();
        // The timeout makes the read below fail after 10 seconds instead of hanging if the client
        // never closes.
        terminal.setSoTimeout(10000);
        // -1 means the client closed its end of the connection.
        assertEquals(-1, in.read());
        // The client's blocked read fails, and that SocketException is reported through onError
        // before onDisconnect.
        assertTrue(heard.poll(10, TimeUnit.SECONDS) instanceof SocketException);
        assertEquals("disconnect", heard.poll(10, TimeUnit.SECONDS));
        // The client connects again by itself to the same port.
        Socket again = server.accept();
        assertEquals("connect", heard.poll(10, TimeUnit.SECONDS));

        // The listening socket is closed first, so once the accepted socket closes and the client
        // disconnects, its reconnect tries are refused.
        server.close();
        again.close();
        assertEquals("disconnect", heard.poll(10, TimeUnit.SECONDS));
        // the client keeps trying to reconnect, and each refused try is an error
        Object error = heard.poll(10, TimeUnit.SECONDS);
        // The first refused try is expected as a ConnectException; the value is passed as the
        // message so an unexpected event shows what it was.
        assertTrue(String.valueOf(error), error instanceof java.net.ConnectException);
    }
}
