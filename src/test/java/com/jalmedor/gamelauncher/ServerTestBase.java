package com.jalmedor.gamelauncher;

import casino.CasinoServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the stand-in server, on the ports the app's settings name, for a test class. */
public abstract class ServerTestBase {
    static CasinoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CasinoServer.start("stubs/casino/casino.data", 8088, 8089);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }
}
