package com.zm.h5rt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zm.h5rt.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start, not a test (run it by name, see README): hosts the app in Robolectric beside the
 * servers' stand-in, launches GameRunnerActivity from its launcher intent, or through
 * GameRunnerActivity.start with the game JSON file that -Dgame.json names, takes it through
 * create, start and resume, and lets the runtime stand-in print what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String gameJson = System.getProperty("game.json", "");
        if (!gameJson.isEmpty()) {
            GameRunnerActivity.start(app, new String(Files.readAllBytes(Paths.get(gameJson)), StandardCharsets.UTF_8));
            intent = shadowOf(app).getNextStartedActivity();
        }
        Robolectric.buildActivity(GameRunnerActivity.class, intent).create().start().resume();
        NativeCalls.idle(2000);
    }
}
