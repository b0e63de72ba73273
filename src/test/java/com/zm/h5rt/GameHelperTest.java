/*
 * Robolectric tests that drive GameHelper's static API against a running game activity. Each test
 * starts the stub server, launches the activity from the launcher intent, and then takes a
 * NativeCalls record. Results are checked in two ways: through Android shadows (shared
 * preferences, MediaPlayer, SoundPool, sensors, location, dialogs) and through the text of native
 * calls the runtime makes, awaited by name from that record. Some tests take a new record part way
 * through, so that a later await finds the call made after that point.
 */
package com.zm.h5rt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Surface;
import android.widget.EditText;

import com.zm.h5gamerunner.R;
import com.zm.h5rt.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
    private NativeCalls calls;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the launch, which happens on the next line.
        StubServer.start();
        activity = GameRunnerActivityTest.launch(GameRunnerActivityTest.launcherIntent());
        // The record is taken after the launch has finished.
        calls = NativeCalls.capture();
    }

    @Test
    public void storageKeepsEachTypeInTheGamesPrefsFile() {
        GameHelper.setBoolForKey("b", true);
        GameHelper.setIntegerForKey("i", 42);
        GameHelper.setFloatForKey("f", 1.5f);
        GameHelper.setDoubleForKey("d", 0.25);
        GameHelper.setStringForKey("s", "text");

        assertTrue(GameHelper.getBoolForKey("b", false));
        assertEquals(42, GameHelper.getIntegerForKey("i", 0));
        assertEquals(1.5f, GameHelper.getFloatForKey("f", 0), 0);
        assertEquals(0.25, GameHelper.getDoubleForKey("d", 0), 0);
        assertEquals("text", GameHelper.getStringForKey("s", null));
        assertEquals("fallback", GameHelper.getStringForKey("missing", "fallback"));
        // Mode 0 is the private mode; the test reads the game's own prefs file directly to see how
        // the values are stored.
        Map<String, ?> file = activity.getSharedPreferences("H5GamePrefsFile", 0).getAll();
        assertEquals(5, file.size());
        // The double is stored as a Float, so a double keeps only float precision; 0.25 is exact
        // in both, which is why the round trip above still matches.
        assertEquals(0.25f, file.get("d"));
    }

    @Test
    public void backgroundMusicPlaysPausesResumesRewindsAndStops() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer that GameHelper creates is collected, so the test can count the
        // players and inspect each one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source is given a 60000 ms duration and no preparation delay, so paths with
        // no real file behind them can still be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        String file = new File(activity.getFilesDir(), "bgm.mp3").getAbsolutePath();

        GameHelper.preloadBackgroundMusic(file);
        // Preloading alone must not start playback.
        assertFalse(GameHelper.isBackgroundMusicPlaying());
        GameHelper.playBackgroundMusic(file, true);
        // Preloading a path and then playing that same path must leave a single player.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isLooping());
        assertTrue(GameHelper.isBackgroundMusicPlaying());
        GameHelper.pauseBackgroundMusic();
        assertFalse(GameHelper.isBackgroundMusicPlaying());
        GameHelper.resumeBackgroundMusic();
        assertTrue(GameHelper.isBackgroundMusicPlaying());
        GameHelper.rewindBackgroundMusic();
        // After a rewind the position is 0, and the next assertion shows that the music keeps
        // playing.
        assertEquals(0, players.get(0).getCurrentPosition());
        assertTrue(GameHelper.isBackgroundMusicPlaying());
        GameHelper.setBackgroundMusicVolume(2.0f);
        // A volume above 1 is expected to be clamped to 1.0.
        assertEquals(1.0f, GameHelper.getBackgroundMusicVolume(), 0);
        GameHelper.stopBackgroundMusic();
        assertFalse(GameHelper.isBackgroundMusicPlaying());

        // A bare name rather than a file path, played without looping, must create a second
        // player.
        GameHelper.playBackgroundMusic("ZMICON.png", false);
        assertEquals(2, players.size());
        assertFalse(players.get(1).isLooping());
        assertTrue(GameHelper.isBackgroundMusicPlaying());
    }

    @Test
    public void effectsPlayWithStreamIdsAndUnloadByPath() throws Exception {
        String file = new File(activity.getFilesDir(), "hit.ogg").getAbsolutePath();
        // The SoundPool is reached through the private static sGameSound, so its shadow can report
        // what was played.
        SoundPool pool = Fields.get(Fields.get(GameHelper.class, "sGameSound"), "mSoundPool");

        GameHelper.preloadEffect(file);
        int stream = GameHelper.playEffect(file, false);
        // A stream id of 0 is what SoundPool returns when play fails, so a playing effect must get
        // a nonzero id.
        assertNotEquals(0, stream);
        assertTrue(shadowOf(pool).wasPathPlayed(file));
        GameHelper.pauseEffect(stream);
        GameHelper.resumeEffect(stream);
        GameHelper.stopEffect(stream);
        GameHelper.playEffect(file, true);
        // In SoundPool, loop -1 means repeat forever, which is what playEffect with loop true is
        // expected to ask for.
        assertEquals(-1, shadowOf(pool).getPathPlaybacks(file).get(1).loop);
        int loaded = shadowOf(pool).getPathPlaybacks(file).get(0).soundId;
        // Both plays use the same sound id, so the sound loaded for a path is reused rather than
        // loaded again.
        assertEquals(loaded, shadowOf(pool).getPathPlaybacks(file).get(1).soundId);
        GameHelper.pauseAllEffects();
        GameHelper.resumeAllEffects();
        GameHelper.stopAllEffects();
        GameHelper.setEffectsVolume(-1);
        // A negative volume is expected to be clamped to 0.
        assertEquals(0.0f, GameHelper.getEffectsVolume(), 0);

        GameHelper.unloadEffect(file);
        // Clearing the played list makes index 0 below refer to the play that comes after the
        // unload.
        shadowOf(pool).clearPlayed();
        GameHelper.playEffect(file, false);
        // After an unload, playing the path loads it again and gets a new sound id.
        assertNotEquals(loaded, shadowOf(pool).getPathPlaybacks(file).get(0).soundId);
    }

    @Test
    public void accelerometerReportsTheAxesAsTheScreenTurnsThem() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

        GameHelper.enableAccelerometer();
        // An accelerometer event is sent straight to the registered listeners, with the display at
        // its default rotation.
        GameHelper.setAccelerometerInterval(0.5f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(9).build());
        // At the default rotation the three axes and the timestamp are expected to reach the
        // runtime unchanged.
        assertEquals("nativeAccelerometer(1, 2, 3, 9)", calls.await("nativeAccelerometer"));
        GameHelper.disableAccelerometer();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // The rotation is set before the GameAccelerometer is built, so it is already in place
        // whenever the new instance reads it.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GameAccelerometer turned = new GameAccelerometer(activity);
        RuntimeEnvironment.setQualifiers("land");
        calls = NativeCalls.capture();
        // Events here go straight to the instance, with no SensorManager in between, so no enable
        // call is needed.
        turned.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(10).build());
        // With rotation 90 and a landscape configuration, (1, 2, 3) must become (-2, 1, 3), which
        // means x = -y and y = x.
        assertEquals("nativeAccelerometer(-2, 1, 3, 10)", calls.await("nativeAccelerometer"));
        RuntimeEnvironment.setQualifiers("port");
        calls = NativeCalls.capture();
        turned.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(11).build());
        // With the same rotation but a portrait configuration, the turn goes the other way, (2,
        // -1, 3), so the mapping depends on both the rotation and the configured orientation.
        assertEquals("nativeAccelerometer(2, -1, 3, 11)", calls.await("nativeAccelerometer"));
    }

    @Test
    public void gpsOpensSettingsWhenOffAndReportsLocations() {
        // Both location permissions are granted so that location requests are not refused.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // With GPS off, openGPS is expected to return false and open the location settings screen
        // for a result with request code 10.
        assertFalse(GameHelper.openGPS());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10, settings.requestCode);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(GameHelper.openGPS());
        // Before any fix arrives, the location reads as {0, 0}.
        assertArrayEquals(new double[] {0, 0}, GameHelper.getGPSLocation(), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(locations).simulateLocation(fix);
        assertEquals("nativeGPSLocation(31.5, 121.25)", calls.await("nativeGPSLocation"));
        // A simulated fix must reach the runtime and also be returned by the getter afterwards.
        assertArrayEquals(new double[] {31.5, 121.25}, GameHelper.getGPSLocation(), 0);

        GameHelper.closeGPS();
        // Closing GPS removes every location listener it added.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        // After closing, and with every provider off, the location again reads as {0, 0} rather
        // than the last fix.
        assertArrayEquals(new double[] {0, 0}, GameHelper.getGPSLocation(), 0);
    }

    @Test
    public void userInputAnswersWithTheTextOrNothingOnCancel() {
        // The "123" type should yield a signed decimal number field with at most 4 characters,
        // hint "tip" and initial text "12".
        GameHelper.userInput("123", 4, "OK", "tip", "12");
        NativeCalls.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.userinput_et);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL, input.getInputType());
        assertEquals(4, ((InputFilter.LengthFilter) input.getFilters()[0]).getMax());
        assertEquals("tip", input.getHint().toString());
        // Appending "345" to "12" would make five characters; the length filter keeps "1234",
        // which is what the callback must report with result 1.
        input.append("345");
        dialog.findViewById(R.id.userinput_btn).performClick();
        assertEquals("nativeUserInputCb(1, 1234)", calls.await("nativeUserInputCb"));
        assertFalse(dialog.isShowing());

        calls = NativeCalls.capture();
        GameHelper.userInput("password", 0, "", "", "");
        NativeCalls.idle(50);
        dialog = ShadowDialog.getLatestDialog();
        input = dialog.findViewById(R.id.userinput_et);
        // The "password" type should yield a hidden text field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        dialog.cancel();
        // Cancelling the dialog must report result 0 with empty text.
        assertEquals("nativeUserInputCb(0, )", calls.await("nativeUserInputCb"));
    }

    @Test
    public void deviceFacts() {
        // The DPI is the density scale times 160; for example, a density of 1.5 gives 240.
        assertEquals((int) (activity.getResources().getDisplayMetrics().density * 160), GameHelper.getDPI());
        assertEquals(android.os.Build.MODEL, GameHelper.getDeviceModel());
        assertEquals("en", GameHelper.getCurrentLanguage());
        assertEquals("com.zm.lhzs.downjoy", GameHelper.getPackageName());
        assertEquals(activity.getFilesDir().getAbsolutePath(), GameHelper.getWritablePath());
        assertNotNull(GameHelper.getAssetManager());
    }
}
