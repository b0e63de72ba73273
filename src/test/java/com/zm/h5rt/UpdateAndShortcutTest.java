/*
 * Drives UpdateUtil's resource update and ShortCutUtil's home-screen shortcut against StubServer.
 * An update offer is a zip that StubServer publishes with a version, at an address named after the
 * zip's MD5. The update tests then either launch GameRunnerActivity or call checkRes directly, and
 * inspect the stored current version and the files dir. The shortcut tests read the install
 * broadcast that Robolectric records on the application, running the main looper until it arrives.
 */
package com.zm.h5rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.zm.h5rt.stubs.StubServer;
import com.zm.h5rt.utils.CallBack;
import com.zm.h5rt.utils.ShortCutUtil;
import com.zm.h5rt.utils.ToolUtils;
import com.zm.h5rt.utils.UpdateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndShortcutTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // One server serves every test in the JVM, so any offer left by an earlier test is
        // withdrawn first.
        server.offerUpdate(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes());
        // Closing writes the zip's central directory; without it the bytes are not a readable
        // archive.
        zip.close();
        return bytes.toByteArray();
    }

    String version() {
        // The current resource version kept under UpdateUtil.TAG_CURRVER, or "0" when no value is
        // stored.
        return ToolUtils.getStringForKey(app, UpdateUtil.TAG_CURRVER, "0");
    }

    /** The result that checkRes hands its done callback. */
    int check(CallBack progress) throws Exception {
        BlockingQueue<Integer> done = new LinkedBlockingQueue<>();
        UpdateUtil.checkRes(app, progress, (type, msg) -> done.add(type), "0");
        // Waits up to 20 s for the done callback. On a timeout, poll gives null and unboxing it
        // throws NullPointerException, which fails the test.
        return done.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void launchUpdatesTheResourcesFromTheServer() throws Exception {
        server.offerUpdate(zip("game/main.js", "v2"), "2");
        GameRunnerActivity activity = GameRunnerActivityTest.launch(GameRunnerActivityTest.launcherIntent());

        // Polls up to 200 times at 50 ms, about 10 s, for the update started by the launch to
        // store version 2.
        for (int i = 0; i < 200 && !"2".equals(version()); i++) {
            NativeCalls.idle(50);
        }
        assertEquals("2", version());
        File script = new File(activity.getFilesDir(), "game/main.js");
        assertEquals("v2", new String(Files.readAllBytes(script.toPath())));
        // The file mode is polled on its own, for up to about 5 s, because it need not be set by
        // the time the version is stored. rwx------ means read, write and execute for the owner
        // only.
        for (int i = 0; i < 100 && !"rwx------".equals(permissions(script)); i++) {
            NativeCalls.idle(50);
        }
        assertEquals("rwx------", permissions(script));
    }

    static String permissions(File file) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    @Test
    public void checkResReportsProgressAndEachOutcome() throws Exception {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        server.offerUpdate(zip("a.txt", "a"), "2");
        // First offer: version 2 is new, so checkRes reports UT_UPDATE, and its last progress
        // report is 100.
        assertEquals(UpdateUtil.UT_UPDATE, check((percent, msg) -> progress.add(percent)));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("2", version());
        progress.clear();
        // The same offer again: the stored version now equals 2, so StubServer answers hasnew "1",
        // and no progress is reported.
        assertEquals(UpdateUtil.UT_NOUPDATE, check((percent, msg) -> progress.add(percent)));
        assertTrue(progress.isEmpty());

        String url = server.offerUpdate(zip("b.txt", "b"), "3");
        // Replacing the bytes at the offered address breaks their match with the MD5 in its name.
        // The test expects a load failure, with version 2 kept.
        server.serve(url, zip("b.txt", "other"));
        assertEquals(UpdateUtil.UT_RESLOADFAIL, check(null));
        assertEquals("2", version());

        // An entry named ../outside.txt would land outside the files dir; the update must fail
        // without writing it.
        server.offerUpdate(zip("../outside.txt", "x"), "4");
        assertEquals(UpdateUtil.UT_RESLOADFAIL, check(null));
        assertFalse(new File(app.getFilesDir().getParentFile(), "outside.txt").exists());
        assertEquals("2", version());

        server.offerUpdate(null, null);
        assertEquals(UpdateUtil.UT_NOUPDATE, check(null));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the callback is expected exactly once, and before checkRes
        // returns, because results is read straight away.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Integer> results = new CopyOnWriteArrayList<>();
        UpdateUtil.checkRes(app, null, (type, msg) -> results.add(type), "0");
        assertEquals("[" + UpdateUtil.UT_NONETWORK + "]", results.toString());
    }

    Intent shortcut(String config) {
        new ShortCutUtil().CreateShotCut(app, GameRunnerActivity.class, config);
        // Polls up to 200 times at 25 ms for the first broadcast.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            NativeCalls.idle(25);
        }
        return shadowOf(app).getBroadcastIntents().get(0);
    }

    @Test
    public void shortcutNeedsAUrlAndCarriesTheAppIconByDefault() {
        // A config without a url must send no broadcast within 100 ms of looper time.
        new ShortCutUtil().CreateShotCut(app, GameRunnerActivity.class, "{\"name\":\"G\"}");
        NativeCalls.idle(100);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A config with only a url gives the expected default name, the launcher icon resource and
        // an intent that starts GameRunnerActivity.
        Intent shortcut = shortcut("{\"url\":\"http://game.example/\"}");
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("游戏", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.zm.lhzs.downjoy:drawable/ic_launcher", icon.resourceName);
        Intent game = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameRunnerActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void shortcutCarriesTheDownloadedIconOrFallsBack() throws Exception {
        // The PNG served here is 6 pixels wide and must come back as the shortcut's bitmap. The
        // later missing address gets StubServer's 404, so that shortcut falls back to the icon
        // resource.
        server.serve("http://img.example/icon.png", GameRunnerActivityTest.png(6, Color.BLUE));

        Intent shortcut = shortcut("{\"url\":\"u\",\"name\":\"G\",\"appid\":\"77\",\"icon\":\"http://img.example/icon.png\"}");
        assertEquals("G", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(6, ((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());

        // Cleared so that shortcut() returns the next call's own broadcast rather than the first
        // one again.
        shadowOf(app).clearBroadcastIntents();
        shortcut = shortcut("{\"url\":\"u\",\"appid\":\"78\",\"icon\":\"http://img.example/missing.png\"}");
        assertFalse(shortcut.hasExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertTrue(shortcut.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
    }
}
