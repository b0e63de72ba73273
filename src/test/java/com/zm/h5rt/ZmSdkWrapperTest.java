/*
 * Tests ZmSdkWrapper between the game's native calls and the SDK with its Downjoy user plugin.
 * Each test launches GameRunnerActivity from a game JSON intent. It then calls the wrapper's
 * static zmsdk_ methods, or its private ones by name through Fields. Results are read two ways:
 * the nativeResponse lines that NativeCalls records from System.out, keyed by a leading number (0
 * for login and logout, 1 for pay, 2 for share), and the lines that the Downjoy class logs under
 * its tag for each call it gets.
 */
package com.zm.h5rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.downjoy.Downjoy;
import com.evletix.mzsdk.IMZSDKInitListener;
import com.evletix.mzsdk.MZApplication;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.dangle.DANGLESDK;
import com.evletix.mzsdk.dangle.DANGLEUser;
import com.evletix.mzsdk.plugin.MZUser;
import com.zm.h5rt.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZmSdkWrapperTest {
    private NativeCalls calls;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // DANGLESDK's instance is set to null, and Downjoy's static answers are reset to login
        // success and unpaid, so each test starts from the same state.
        Fields.set(DANGLESDK.class, "instance", null);
        Downjoy.setLoginStatus(Downjoy.SUCCESS);
        Downjoy.setPaid(false);
        GameRunnerActivityTest.launch(GameRunnerActivityTest.jsonIntent("11", ""));
        // Capturing after the launch drops the lines the launch printed; clearing the log does the
        // same for Downjoy's calls.
        calls = NativeCalls.capture();
        ShadowLog.clear();
    }

    /**
     * Each message Downjoy logged, in order: the method name and, for payment and role data, the
     * arguments.
     */
    static List<String> downjoyCalls() {
        List<String> called = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Downjoy")) {
            called.add(item.msg);
        }
        return called;
    }

    static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Reads key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    String login() {
        ZmSdkWrapper.zmsdk_login();
        // The first login answer, or null after 5 s.
        return calls.await("nativeResponse(0");
    }

    @Test
    public void startGivesTheSdkItsContextChannelValuesAndDownjoyPlugin() throws Exception {
        MZApplication application = (MZApplication) RuntimeEnvironment.getApplication();
        // The launch is expected to set the SDK up from the JSON intent: GameProxyApplication as
        // MZApplication's listener, DANGLEUser as the user plugin, the app id, key, channel,
        // subchannel and version code checked below, and loginOrInit at 1.
        assertTrue(Fields.get(application, "listener") instanceof GameProxyApplication);
        assertEquals(DANGLEUser.class.getName(), MZSDK.getInstance().getMetaData().getString("MZ_USER_PLUGIN"));

        assertEquals(2002, MZSDK.getInstance().getAppID());
        assertEquals("jsonkey", MZSDK.getInstance().getAppKey());
        assertEquals(13, MZSDK.getInstance().getSDKChannel());
        assertEquals("sub7", MZSDK.getInstance().getSubchannel());
        assertEquals("5", MZSDK.getInstance().getSDKVersionCode());
        assertTrue(MZUser.getInstance().isSupport("login"));
        assertEquals(1, (int) Fields.get(ZmSdkWrapper.class, "loginOrInit"));
    }

    @Test
    public void loginIsVerifiedByTheAuthServerAndAnswersTheGame() throws Exception {
        Fields.set(ZmSdkWrapper.class, "userJsonMap", null);
        assertNull(ZmSdkWrapper.zmsdk_getUserInfo());
        // The login passes through Downjoy's dialog and then StubServer's auth, which builds the
        // uid 13_10001 from channel 13 and umid 10001 and copies name and nick.
        assertEquals("nativeResponse(0, {retcode=0})", login());
        Map<String, String> user = ZmSdkWrapper.zmsdk_getUserInfo();
        assertEquals("13_10001", user.get("uid"));
        assertEquals("dj_player", user.get("name"));
        assertEquals("Player", user.get("nick"));
        assertEquals("13", user.get("sdkindx"));
        assertEquals("13_10001", MZSDK.getInstance().getSpUid());
    }

    @Test
    public void loginWaitsForInitAndFailsAfterAFailedInit() throws Exception {
        // With loginOrInit set to -1 the login is held: there is no answer within 300 ms, and then
        // initMZSDK lets the pending login answer retcode 0.
        Fields.set(ZmSdkWrapper.class, "loginOrInit", -1);
        ZmSdkWrapper.zmsdk_login();
        assertNull(calls.await("nativeResponse", 300));
        ZmSdkWrapper.initMZSDK();
        assertEquals("nativeResponse(0, {retcode=0})", calls.await("nativeResponse"));

        // The SDK's init listener is fetched so the test can report an init failure itself; after
        // that, a login answers retcode 1.
        IMZSDKInitListener init = Fields.get(MZSDK.getInstance(), "initListener");
        init.onInitFail(3, "failed");
        calls = NativeCalls.capture();
        assertEquals("nativeResponse(0, {retcode=1})", login());

        // Here the login is left pending first, and capture runs before the failure, so the
        // retcode 1 recorded is the pending login's answer.
        Fields.set(ZmSdkWrapper.class, "loginOrInit", -1);
        ZmSdkWrapper.zmsdk_login();
        calls = NativeCalls.capture();
        init.onInitFail(3, "failed");
        assertEquals("nativeResponse(0, {retcode=1})", calls.await("nativeResponse"));
    }

    @Test
    public void aFailedDownjoyLoginOrAuthAnswersAsTheCodeSays() {
        // A failed Downjoy login and login data the SDK cannot use are both expected to end in
        // retcode 1.
        Downjoy.setLoginStatus(Downjoy.FAILURE);
        assertEquals("nativeResponse(0, {retcode=1})", login());

        calls = NativeCalls.capture();
        MZSDK.getInstance().onLoginSuccess("not a login");
        assertEquals("nativeResponse(0, {retcode=1})", calls.await("nativeResponse"));
    }

    @Test
    public void withoutAUserPluginTheLocalUserLogsIn() {
        // Without MZ_USER_PLUGIN the login is local: the uid is the phone's makeZmUid value and
        // sdkindx is 0.
        MZSDK.getInstance().getMetaData().remove("MZ_USER_PLUGIN");
        MZUser.getInstance().init();

        assertEquals("nativeResponse(0, {retcode=0})", login());
        HashMap<String, String> user = ZmSdkWrapper.zmsdk_getUserInfo();
        assertEquals(MZSDK.getInstance().getPhoneUtils().makeZmUid(), user.get("uid"));
        assertEquals("Nick", user.get("name"));
        assertEquals("http://img.example/h.png", user.get("avatar"));
        assertEquals("0", user.get("sdkindx"));

        // After the user info is cleared, a second login, read without waiting, is expected to
        // keep that uid while sdkindx reads 13.
        ZmSdkWrapper.setUserInfo(null);
        ZmSdkWrapper.zmsdk_login();
        assertEquals(user.get("uid"), ZmSdkWrapper.zmsdk_getUserInfo().get("uid"));
        assertEquals("13", ZmSdkWrapper.zmsdk_getUserInfo().get("sdkindx"));
    }

    @Test
    public void supportedMethodsMatchWholeNames() {
        // Names must match whole: "pa", a prefix of "pay", is refused, and "login" is not among
        // the supported names.
        assertTrue(ZmSdkWrapper.zmsdk_isSupportMethod("pay"));
        assertFalse(ZmSdkWrapper.zmsdk_isSupportMethod("pa"));
        assertFalse(ZmSdkWrapper.zmsdk_isSupportMethod("login"));
    }

    HashMap<String, String> order(String fee) {
        // fee is the price as the game sends it; in the pay test, 600 reaches Downjoy's dialog as
        // money 6.0.
        return params("feeid", "gem", "feename", "Gem", "fee", fee, "ratio", "10", "buynum", "2",
                "servername", "S1", "serverid", "1", "rolename", "Hero", "rolelevel", "9",
                "viplevel", "3", "extradata", "extra");
    }

    @Test
    public void payMakesAnOrderThenAsksDownjoy() throws Exception {
        Fields.set(ZmSdkWrapper.class, "userJsonMap", null);
        // Without user info the pay fails at once, and Downjoy is never asked.
        ZmSdkWrapper.zmsdk_pay(order("600"));
        assertTrue(calls.await("nativeResponse(1").contains("retcode=1"));
        assertTrue(downjoyCalls().isEmpty());

        login();
        ShadowLog.clear();
        calls = NativeCalls.capture();
        ZmSdkWrapper.zmsdk_pay(order("600"));
        String unpaid = calls.await("nativeResponse(1");
        // Downjoy answers unpaid, so the reply carries retcode 1 and code 11. The dialog gets 6.0,
        // StubServer's order id appid-feeid-counter, the extradata, serverid 1 and servername S1
        // as the zone, the uid as role id, and the role name.
        assertTrue(unpaid, unpaid.contains("retcode=1") && unpaid.contains("code=11"));
        assertTrue(downjoyCalls().get(0), downjoyCalls().get(0)
                .matches("openPaymentDialog 6.0 Gem Gem 2002-gem-\\d+ extra 1 S1 13_10001 Hero"));

        Downjoy.setPaid(true);
        calls = NativeCalls.capture();
        ZmSdkWrapper.zmsdk_pay(order("600"));
        assertEquals("nativeResponse(1, {retcode=0})", calls.await("nativeResponse(1"));

        // Fees of -5 and 0 both fail without a dialog, so the count stays at the two payment
        // dialogs above; StubServer refuses any fee of 0 or less with code 2.
        for (String fee : new String[] {"-5", "0"}) {
            calls = NativeCalls.capture();
            ZmSdkWrapper.zmsdk_pay(order(fee));
            assertTrue(calls.await("nativeResponse(1").contains("retcode=1"));
        }
        assertEquals(2, downjoyCalls().size());
    }

    @Test
    public void shareFailsWithoutAShareChannel() {
        // Share is expected to answer under 2 with retcode 1.
        ZmSdkWrapper.zmsdk_share(params("title", "t", "url", "http://game.example/"));
        NativeCalls.idle(50);
        assertEquals("nativeResponse(2, {retcode=1})", calls.await("nativeResponse"));
    }

    @Test
    public void roleReportsReachDownjoyWithItsDefaults() {
        // The empty zoneid and these fields are expected to reach Downjoy as zone 1, 001 and role
        // 1, 001 with level 5. A null submitUserData gives the values 5, 6, 2, 4 and 3.
        ZmSdkWrapper.zmsdk_reportRoleStatus(params("zoneid", "", "zonename", "无", "rolelevel", "5"));
        ZmSdkWrapper.submitUserData(null);
        NativeCalls.idle(50);
        assertEquals("[submitGameRoleData 1 001 1 001 5, submitGameRoleData 5 6 2 4 3]",
                downjoyCalls().toString());
    }

    @Test
    public void exitGoesToDownjoyOrTheLocalDialog() throws Exception {
        // With the plugin, exit opens Downjoy's exit dialog, which answers cancel.
        ZmSdkWrapper.exit();
        NativeCalls.idle(50);
        assertEquals("[openExitDialog]", downjoyCalls().toString());

        MZSDK.getInstance().getMetaData().remove("MZ_USER_PLUGIN");
        MZUser.getInstance().init();
        // Without a plugin, exit shows a local AlertDialog with a positive and a neutral button,
        // and Downjoy is not asked again.
        ZmSdkWrapper.exit();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("好吧", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("一会再玩", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(1, downjoyCalls().size());
    }

    /**
     * A user plugin that claims no methods and records the three calls that the account test
     * routes to it. Its constructor takes the Activity and ignores it.
     */
    public static class RecordingUser extends MZUserAdapter {
        static final List<String> called = new ArrayList<>();

        public RecordingUser(Activity activity) {
        }

        @Override
        public boolean isSupportMethod(String methodName) {
            return false;
        }

        @Override
        public void switchLogin() {
            called.add("switchLogin");
        }

        @Override
        public void queryAntiAddiction() {
            called.add("queryAntiAddiction");
        }

        @Override
        public void realNameRegister() {
            called.add("realNameRegister");
        }
    }

    @Test
    public void accountFunctionsReachDownjoy() throws Exception {
        login();
        ShadowLog.clear();
        // showAccountCenter, logout and switchAccount are private, so they are called by name
        // through Fields.
        Fields.call(ZmSdkWrapper.class, "showAccountCenter");
        NativeCalls.idle(50);
        assertEquals("[openMemberCenterDialog]", downjoyCalls().toString());

        ShadowLog.clear();
        calls = NativeCalls.capture();
        Fields.call(ZmSdkWrapper.class, "logout");
        assertEquals("nativeResponse(0, {retcode=0})", calls.await("nativeResponse(0"));
        // Logout logs out of Downjoy and then opens its login dialog again, so the answer is the
        // retcode of that new login.
        assertEquals("[logout, openLoginDialog]", downjoyCalls().toString());

        Downjoy.setLoginStatus(Downjoy.FAILURE);
        calls = NativeCalls.capture();
        Fields.call(ZmSdkWrapper.class, "logout");
        assertEquals("nativeResponse(0, {retcode=1})", calls.await("nativeResponse(0"));
        Downjoy.setLoginStatus(Downjoy.SUCCESS);

        ShadowLog.clear();
        calls = NativeCalls.capture();
        // Logging out from Downjoy's menu runs the logout listener that the wrapper set, which
        // gives the same logout followed by a login.
        Downjoy.getInstance().logoutFromMenu();
        assertNotNull(calls.await("nativeResponse(0"));
        assertEquals("[logoutFromMenu, logout, openLoginDialog]", downjoyCalls().toString());

        // With ZMSCREORIEN at 11, the menu logout reloads the game instead. calls is not captured
        // again, but the nativeReload() prefix can only match the new line.
        MZSDK.getInstance().getMetaData().putInt("ZMSCREORIEN", 11);
        Downjoy.getInstance().logoutFromMenu();
        assertNotNull(calls.await("nativeReload()"));

        // Swapping in RecordingUser checks that these three calls reach the plugin; switchAccount
        // arrives there as switchLogin.
        MZSDK.getInstance().getMetaData().putString("MZ_USER_PLUGIN", RecordingUser.class.getName());
        MZUser.getInstance().init();
        ZmSdkWrapper.queryAntiAddiction();
        ZmSdkWrapper.realNameRegister();
        Fields.call(ZmSdkWrapper.class, "switchAccount");
        NativeCalls.idle(50);
        assertEquals("[queryAntiAddiction, realNameRegister, switchLogin]", RecordingUser.called.toString());
    }
}
