/*
 * Checks rules of the SDK's order path: how AESAlgorithm fills an order body, the JSON an order is
 * built from and what StubServer answers, and that MZUser does nothing without a user plugin. Each
 * test starts from a fresh launch of GameRunnerActivity against StubServer. The order test logs in
 * first, so the order JSON carries the uid that the login produced.
 */
package com.zm.h5rt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.a.Order;
import com.evletix.mzsdk.a.OrderCreator;
import com.evletix.mzsdk.plugin.MZUser;
import com.evletix.mzsdk.utils.AESAlgorithm;
import com.zm.h5rt.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Sets ZmSdkWrapper's static channelDataMap to null before the launch, so a map left by an
        // earlier test in this JVM does not carry over.
        Fields.set(ZmSdkWrapper.class, "channelDataMap", null);
        GameRunnerActivityTest.launch(GameRunnerActivityTest.launcherIntent());
    }

    @Test
    public void aesZeroFillsItsInputAndFailsWithTooSmallAnOutput() {
        // The text is 19 bytes and a 32-byte result is expected, so Encrypt fills it out with
        // zeros to two 16-byte blocks. That is why its output must equal the encryption of the
        // copy that Arrays.copyOf padded with zeros. A 16-byte output cannot hold the result and
        // gives -1.
        byte[] text = "twenty bytes of txt".getBytes();
        byte[] filled = Arrays.copyOf(text, 32);
        byte[] fromText = new byte[32];
        byte[] fromFilled = new byte[32];

        assertEquals(32, AESAlgorithm.Encrypt(text, fromText, text.length));
        assertEquals(32, AESAlgorithm.Encrypt(filled, fromFilled, 32));
        assertArrayEquals(fromFilled, fromText);
        assertEquals(-1, AESAlgorithm.Encrypt(text, new byte[16], text.length));
    }

    static PayParams params(int fee) {
        PayParams params = new PayParams();
        params.setProductId("gem");
        params.setProductName("Gem");
        params.setProductDesc("A gem");
        params.setPrice(fee);
        params.setBuyNum(2);
        params.setExtension("extra");
        return params;
    }

    @Test
    public void orderCarriesTheChannelValuesAndTheAppKeysMd5() throws Exception {
        ZmSdkWrapper.zmsdk_login();
        NativeCalls.capture().await("nativeResponse(0");
        Order order = OrderCreator.createOrder(params(600));
        assertNotNull(order);
        // StubServer builds order ids as appid-feeid-counter, and its counter rises with every
        // order in this JVM, so the trailing digits are stripped before comparing.
        assertEquals("1001-gem-", order.getOrderID().replaceAll("\\d+$", ""));

        String logged = null;
        // The loop keeps overwriting logged, so only the last MZSDK line starting "json =" counts,
        // which is the JSON of the latest order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MZSDK")) {
            if (item.msg.startsWith("json =")) {
                logged = item.msg.substring("json =".length());
            }
        }
        JSONObject json = new JSONObject(logged);
        assertEquals("1001", json.getString("appid"));
        assertEquals("12", json.getString("channel"));
        assertEquals("0", json.getString("subchannel"));
        assertEquals("600", json.getString("fee"));
        // The uid joins channel 12 and the umid 10001 from the login answer, as StubServer's auth
        // builds it.
        assertEquals("12_10001", json.getString("uid"));
        assertEquals("2", json.getJSONObject("sdkparam").getString("buynum"));
        assertEquals("A gem", json.getJSONObject("sdkparam").getString("feedesc"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest("lhzsdownjoykey".getBytes());
        // BigInteger with signum 1 reads the digest as positive, and %032x keeps leading zeros,
        // giving the 32-digit lowercase hex that sign must equal.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), json.getString("sign"));
    }

    @Test
    public void noOrderForANegativeFeeOrAnOrderTheServerRefuses() {
        // Logs are cleared so the empty check sees only the -1 call: a negative fee is refused
        // before any order JSON is logged. A fee of 0 is also refused, since StubServer answers
        // code 2 for any fee of 0 or less.
        ShadowLog.clear();
        assertNull(OrderCreator.createOrder(params(-1)));
        assertTrue(ShadowLog.getLogsForTag("MZSDK").isEmpty());
        assertNull(OrderCreator.createOrder(params(0)));
    }

    @Test
    public void withoutAUserPluginNothingIsSupported() {
        // Removing MZ_USER_PLUGIN and running init again leaves MZUser without a plugin. Login and
        // exit are called only to show that they do not throw.
        MZSDK.getInstance().getMetaData().remove("MZ_USER_PLUGIN");
        MZUser.getInstance().init();

        assertFalse(MZUser.getInstance().isSupport("login"));
        assertFalse(MZUser.getInstance().showAccountCenter());
        MZUser.getInstance().login();
        MZUser.getInstance().exit();
    }
}
