/*
 * Tests the payment activity helper with a Unity host. Results reach a listener that records them
 * as code:msg, and the helper's log lines arrive as UnityPlayer messages, which logged() searches.
 * One test starts a payment and sees it come back with 6001. The other builds and signs an order
 * from a key table and checks the signature with the matching public key.
 */
package com.zallarix.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    private final List<String> results = new ArrayList<>();
    private Activity pay;

    @Before
    public void setUp() {
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // UnityPlayer.messages is static, so it is cleared to leave only this test's log lines.
        UnityPlayer.messages.clear();
        pay = Activity.GetInstance(host);
        pay.setListener((code, msg) -> results.add(code + ":" + msg));
    }

    private void awaitResults(int count) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms, five seconds in all, idling the main looper so results
        // posted to it reach the listener.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String logged(String prefix) {
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("Iap_Test.AndroidCallLog(Java log: " + prefix)) {
                // Returns the text after the prefix, minus the final closing parenthesis: a
                // message ending "orderParam=abc)" gives "abc".
                return m.substring(m.indexOf(prefix) + prefix.length(), m.length() - 1);
            }
        }
        throw new AssertionError("not logged: " + prefix);
    }

    @Test
    public void anOrderOpensThePaymentAndComesBackCancelled() throws Exception {
        pay.initiatePay("out_trade_no=1&total_amount=0.01");
        awaitResults(2);
        assertEquals("[10000:intent AliPayActivity, 6001:]", results.toString());
    }

    @Test
    public void theTestPathSignsTheOrderWithTheMerchantKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Hashtable<String, String> table = new Hashtable<>();
        table.put("Partner", "2088000000000000");
        table.put("RsaPrivate", Base64.encode(keys.getPrivate().getEncoded()));
        // The trade info goes into the table Base64 encoded; the order is expected to end with it
        // decoded.
        table.put("TradeInfo", Base64.encode("&out_trade_no=\"7\"&total_fee=\"0.01\"".getBytes(StandardCharsets.UTF_8)));
        table.put("ProductName", "gems");
        table.put("ProductDesc", "100 gems");
        table.put("Seller", "seller@example.com");
        pay.initiatePayTest(table);
        awaitResults(1);

        String order = logged("orderParam=");
        assertTrue(order, order.endsWith("&_input_charset=\"utf-8\"&out_trade_no=\"7\"&total_fee=\"0.01\""));
        // The logged oriSign must verify against the logged order text, using SHA1withRSA and the
        // public half of the key.
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(keys.getPublic());
        check.update(order.getBytes(StandardCharsets.UTF_8));
        assertTrue(check.verify(Base64.decode(logged("oriSign="))));
        assertEquals("[6001:]", results.toString());

        // With an empty Seller the call fails before any waiting, so the error result is already
        // present when checked.
        table.put("Seller", "");
        pay.initiatePayTest(table);
        assertEquals("[6001:, 1:Error:has param is Empty]", results.toString());
    }
}
