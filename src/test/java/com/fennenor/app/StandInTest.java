package com.fennenor.app;

import com.fennenor.app.stub.BackendStandIn;

import org.junit.After;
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

    /**
     * Answers still on their way to this test's screens arrive here, not in the next test's set-up,
     * where a screen of this test would be drawn without its application.
     */
    @After
    public void settle() {
        AppDriver.waitFor(() -> false, 500);
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }
}
