/*
 * Robolectric tests that launch GameRunnerActivity, either from the launcher intent or from a JSON
 * launch string passed to start, and check the results. The checks cover the requested
 * orientation, the icon files written to disk, the arguments handed to the runtime's native calls,
 * the no-network error view, key handling, pause and resume, and touch forwarding. The static
 * helpers (launch, created, launcherIntent, jsonIntent, png, pointer, coords) are package-visible,
 * and GameHelperTest calls launch and launcherIntent as well. Native calls are awaited by name
 * from a NativeCalls record taken in setUp before each test launches.
 */
package com.zm.h5rt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;

import com.zm.h5gamerunner.R;
import com.zm.h5rt.stubs.StubServer;
import com.zm.h5rt.utils.ToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRunnerActivityTest {
    private NativeCalls calls;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        calls = NativeCalls.capture();
    }

    static GameRunnerActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(GameRunnerActivity.class, intent).setup().get();
    }

    /** The activities that the platform's onCreate is run for, as the application hears of it. */
    static List<Activity> created() {
        // Register this before launching, or the activity's own creation will not be counted.
        List<Activity> created = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(Activity.class.getClassLoader(),
                        new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) {
                                created.add((Activity) args[0]);
                            }
                            return null;
                        }));
        return created;
    }

    static Intent launcherIntent() {
        // Returns the launcher intent of the app's own package, which is the launch path with no
        // JSON game data.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zm.lhzs.downjoy");
    }

    /** What the view hands the runtime once its surface exists. */
    String nativeInit() throws Exception {
        // mRender is private, so it is read through reflection.
        Field render = CanvasView.class.getDeclaredField("mRender");
        render.setAccessible(true);
        ((GLSurfaceView.Renderer) render.get(GameRunnerActivity.mView)).onSurfaceCreated(null, null);
        // Calling onSurfaceCreated by hand with null arguments triggers the runtime start, whose
        // nativeInit call is then awaited and returned as text.
        return calls.await("nativeInit");
    }

    @Test
    public void launcherLaunchTakesTheResourcesAndStartsTheRuntime() throws Exception {
        List<Activity> created = created();
        GameRunnerActivity activity = launch(launcherIntent());
        // Exactly one activity is created, so the launch runs in place without starting a second
        // activity.
        assertEquals(1, created.size());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        String apk = activity.getApplicationInfo().sourceDir;
        assertEquals("nativeSetApkPath(" + apk + ")", calls.await("nativeSetApkPath"));
        assertTrue(calls.await("nativeSetContext").startsWith("nativeSetContext(" + activity));
        String zmIcon = ToolUtils.getIconPath(activity, "ZMICON");
        String cpIcon = ToolUtils.getIconPath(activity, "H5游戏");
        assertTrue(new File(zmIcon).isFile());
        assertTrue(new File(cpIcon).isFile());
        // The bundled icon file is expected to be written under a splashimgs directory.
        assertTrue(zmIcon.contains("/splashimgs/"));
        assertEquals(GameRunnerActivity.mView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // nativeInit is expected to end with the game URL, the two icon paths and the game name,
        // in that order.
        assertTrue(nativeInit().endsWith(", http://game.example/h5/index.html, " + zmIcon + ", " + cpIcon + ", H5游戏)"));
    }

    static Intent jsonIntent(String zmscreori, String icon) throws Exception {
        // The game fields are built here; zmscreori picks the orientation, which the tests show as
        // landscape for "11" and portrait for "21".
        JSONObject game = new JSONObject().put("url", "http://game.example/json/index.html")
                .put("appname", "JsonGame").put("icon", icon).put("cpimg", "")
                .put("zmscreori", zmscreori).put("soeasyappid", "2002").put("soeasyappkey", "jsonkey")
                .put("soeasysdkindex", "13").put("zmext", "sub7").put("prover", "5");
        // "g" and "u" hold JSON text, not nested objects, so the launch string contains JSON
        // encoded inside JSON.
        JSONObject launch = new JSONObject().put("g", game.toString()).put("uid", 7)
                .put("u", new JSONObject().put("nick", "Nick").put("head", "http://img.example/h.png").toString());
        GameRunnerActivity.start(RuntimeEnvironment.getApplication(), launch.toString());
        // start only sends the intent; the test takes the intent that start sent so that it can
        // launch the activity itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds a square PNG filled with one colour, for use as a Base64 icon.
     */
    static byte[] png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void jsonLaunchTakesTheGameInfoAndSavesItsIcon() throws Exception {
        GameRunnerActivity activity = launch(jsonIntent("11", Base64.encodeToString(png(8, Color.RED), Base64.DEFAULT)));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        String icon = ToolUtils.getIconPath(activity, "JsonGame");
        int pixel = BitmapFactory.decodeFile(icon).getPixel(4, 4);
        // The pixel at the centre of the saved icon must be close to pure red, allowing a small
        // difference in each channel.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertTrue(nativeInit().endsWith(", http://game.example/json/index.html, "
                + ToolUtils.getIconPath(activity, "ZMICON") + ", " + icon + ", JsonGame)"));
    }

    @Test
    public void iconThatIsNoImageFallsBackToTheBundledOne() throws Exception {
        // The icon string here does not decode to an image, so the saved icon must be a
        // byte-for-byte copy of the bundled CPICON.png.
        GameRunnerActivity activity = launch(jsonIntent("21", "bm90IGFuIGltYWdl"));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        byte[] bundled = activity.getAssets().open("CPICON.png").readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(Paths.get(ToolUtils.getIconPath(activity, "JsonGame"))));
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndATapLoadsAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is saved so that it can be restored later, after the offline
        // launch.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Activity> created = created();
        GameRunnerActivity activity = launch(launcherIntent());

        ImageView image = activity.findViewById(R.id.net_err_img);
        assertEquals(R.drawable.network_not_connect, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("网络异常", ((TextView) activity.findViewById(R.id.net_err_text)).getText().toString());
        // With no network, the runtime must not start: the await with a 100 ms limit returns null.
        assertNull(calls.await("nativeSetApkPath", 100));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Tapping the error view after the network returns must load the game in the same
        // activity; the created count stays 1, and the game view becomes the content's first
        // child.
        activity.findViewById(R.id.errorView).performClick();
        assertNotNull(calls.await("nativeSetApkPath"));
        assertEquals(1, created.size());
        assertTrue(activity.findViewById(android.R.id.content) instanceof ViewGroup);
        assertEquals(GameRunnerActivity.mView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void backTwiceHandsExitToTheSdkAndVolumeKeysChangeMusicVolume() {
        GameRunnerActivity activity = launch(launcherIntent());
        ShadowLog.clear();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the confirmation toast and leaves nothing under the
        // SDK's log tag.
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Downjoy").isEmpty());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press must hand the exit to the SDK, logged as openExitDialog.
        assertEquals("openExitDialog", ShadowLog.getLogsForTag("Downjoy").get(0).msg);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = 3;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Each volume key changes the music stream by one step: 3 up to 4, then two steps down to
        // 2.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void pauseAndResumeReachTheRuntimeAndTheEnabledAccelerometer() {
        ActivityController<GameRunnerActivity> controller =
                Robolectric.buildActivity(GameRunnerActivity.class, launcherIntent()).setup();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        GameHelper.enableAccelerometer();
        // A fresh record is taken here, so the pause and resume calls below are awaited from a
        // clean start.
        calls = NativeCalls.capture();

        controller.pause();
        assertNotNull(calls.await("nativeOnPause()"));
        // While paused, an enabled accelerometer must be unregistered, and it must come back with
        // exactly one listener on resume.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertNotNull(calls.await("nativeOnResume()"));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        GameHelper.disableAccelerometer();
        controller.pause();
        controller.resume();
        // Once the accelerometer is disabled, a resume must not register it again.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void touchesAndMenuAndBackKeysReachTheRuntime() {
        launch(launcherIntent());
        CanvasView view = GameRunnerActivity.mView;
        // The pointer ids 3 and 5 differ from their indices 0 and 1, so the expected calls show
        // that ids, not indices, are forwarded.
        PointerProperties[] ids = {pointer(3), pointer(5)};
        PointerCoords[] at = {coords(10, 20), coords(30, 40)};

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("nativeTouchesBegin(3, 10, 20)", calls.await("nativeTouchesBegin"));
        // OR-ing 1 << 8 puts pointer index 1 into the action's index bits, so this down is the
        // second finger, id 5 at (30, 40).
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertNotNull(calls.await("nativeTouchesBegin(5, 30, 40)"));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Move and cancel events send every pointer at once as arrays of ids, x values and y
        // values.
        assertEquals("nativeTouchesMove([3, 5], [10, 30], [20, 40])", calls.await("nativeTouchesMove"));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // A pointer up reports only the finger named by the index bits, here id 5.
        assertEquals("nativeTouchesEnd(5, 30, 40)", calls.await("nativeTouchesEnd"));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("nativeTouchesCancel([3, 5], [10, 30], [20, 40])", calls.await("nativeTouchesCancel"));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertNotNull(calls.await("nativeTouchesEnd(3, 10, 20)"));

        // Menu (key code 82) is forwarded as a key down, but the view returns false, so the event
        // is not consumed.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("nativeKeyDown(82)", calls.await("nativeKeyDown"));
        // Releasing back (key code 4) is forwarded and consumed.
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals("nativeKeyUp(4)", calls.await("nativeKeyUp"));
    }

    static PointerProperties pointer(int id) {
        PointerProperties p = new PointerProperties();
        p.id = id;
        return p;
    }

    static PointerCoords coords(float x, float y) {
        PointerCoords c = new PointerCoords();
        c.x = x;
        c.y = y;
        return c;
    }
}
