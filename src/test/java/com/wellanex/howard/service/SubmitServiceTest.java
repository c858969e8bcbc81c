/*
 * Tests SubmitService, which sends event logs and crash logs to the server. The static start
 * methods only ask the system to start the service. runStartedService() then takes that queued
 * intent and runs the service itself, and the tests check what reached the fake server's state.
 */
package com.wellanex.howard.service;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.base.ExceptionCrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubmitServiceTest extends AppTest {

    /** Runs the service the app asked the system to start. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1 are passed; create() must run before startCommand, as the system
        // would do.
        Robolectric.buildService(SubmitService.class, intent).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void eventLogReachesTheServer() {
        SubmitService.startSubmitService("客户端启动", "10001");
        runStartedService();
        JSONObject event = api.state().list("events").getJSONObject(0);
        assertEquals("客户端启动", event.getString("logType"));
        assertEquals("10001", event.getString("userId"));
    }

    @Test
    public void crashInAThreadIsWrittenThenUploadedAndRemoved() throws Exception {
        // The exception is left uncaught, so the app's crash handler records it in its crash file.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        thread.start();
        // join() waits until the thread has died and the crash handler has finished, so the file
        // exists before it is read.
        thread.join();
        File crashFile = ExceptionCrashHandler.getInstance().getCrashFile();
        assertTrue(new String(Files.readAllBytes(crashFile.toPath())).contains("boom in worker"));

        SubmitService.uploadCrashLog(crashFile, "0");
        runStartedService();
        JSONObject log = api.state().list("crashLogs").getJSONObject(0);
        assertEquals("0", log.getString("userId"));
        assertTrue(log.getString("content").contains("boom in worker"));
        // A successful upload also deletes the local crash file, so the same crash is not sent
        // twice.
        assertFalse(crashFile.exists());
    }
}
