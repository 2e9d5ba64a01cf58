package com.fennenor.app;

import com.fennenor.app.stub.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests that run the app against one backend stand-in per class; the app's base URL points at it
 * before the app starts.
 */
public abstract class StandInTest {
    protected static BackendStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(0);
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }
}
