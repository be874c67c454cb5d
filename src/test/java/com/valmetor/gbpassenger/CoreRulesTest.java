/*
 * Checks three app rules without opening any screens. The session encrypts the phone and token
 * with the app's signing secret and decrypts them when they are read. The JSON handler sends
 * returnCode 0 to onResponse as a bean, while -100 clears the token and opens the login screen.
 * The socket codec reads frames made of a 4-byte length and a JSON body, after an HTTP header.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrelin.paxapp.activity.LoginActivity;
import com.dalrelin.paxapp.bean.UserBean;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.socket.protocol.HeartbeatProtocol;
import com.dalrelin.paxapp.socket.protocol.ProtocolCodec;
import com.valmetor.gbpassenger.utils.AesCipher;
import com.valmetor.gbpassenger.utils.JsonResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Phone and token are kept encrypted in the session and read back decrypted. */
    @Test
    public void sessionCipherRoundTrips() throws Exception {
        // Setters take ciphertext made with the app's signSecret, while getters return plain text.
        PaxApp.session.setToken(AesCipher.encrypt(PaxApp.instance.signSecret, "token-42"));
        PaxApp.session.setPhone(AesCipher.encrypt(PaxApp.instance.signSecret, "13800000000"));
        assertEquals("token-42", PaxApp.session.getToken());
        assertEquals("13800000000", PaxApp.session.getPhone());
        // A value that does not decrypt reads back as an empty string, with no exception.
        PaxApp.session.setToken("not-a-cipher-text");
        assertEquals("", PaxApp.session.getToken());
    }

    /** returnCode 0 is parsed into the bean; -100 clears the session and opens the login screen. */
    @Test
    public void rejectedTokenSendsToLogin() throws Exception {
        // A main activity is set up before the handler is called.
        Robolectric.buildActivity(MainActivity1.class).setup();
        final List<Object> seen = new ArrayList<>();
        JsonResponseHandler<UserBean> handler = new JsonResponseHandler<UserBean>() {
            @Override
            public void onResponse(int code, UserBean user, String raw) {
                seen.add(user.userName);
            }

            @Override
            public void onError(int status, String error) {
                seen.add(status);
            }
        };
        // The handler is called directly with a parsed body, so no HTTP request is made;
        // onResponse has to receive a bean parsed from the JSON.
        handler.onSuccess(200, new Header[0], new JSONObject("{\"returnCode\":\"0\",\"userName\":\"13800000000\"}"));
        assertEquals("13800000000", seen.get(0));

        // A token is stored first, so that its clearing by the -100 answer can be seen.
        PaxApp.session.setToken(AesCipher.encrypt(PaxApp.instance.signSecret, "old"));
        handler.onSuccess(200, new Header[0], new JSONObject("{\"returnCode\":\"-100\"}"));
        // The main looper is run so that any work the handler posted there runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-100, seen.get(1));
        assertEquals("", PaxApp.session.getToken());
        // The login screen is started from the application rather than from an activity, so the
        // application shadow holds the intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Frames are a 4-byte length and JSON whose cmd comes first, after the server's header. */
    @Test
    public void socketFramesEncodeAndDecode() throws Exception {
        String heartbeat = new String(new HeartbeatProtocol().toBytes(), "UTF-8");
        assertTrue(heartbeat, heartbeat.startsWith("{\"cmd\":14,"));
        assertEquals(1234567, ProtocolCodec.bytesToInt(ProtocolCodec.intToBytes(1234567)));

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // The frames follow an HTTP response header ending in a blank line, which skipHeader has
        // to consume before any frame is read.
        wire.write("HTTP/1.1 200 OK\r\n\r\n".getBytes("UTF-8"));
        frame(wire, "{\"cmd\":57,\"data\":\"127.0.0.1:9001\"}");
        frame(wire, "{\"cmd\":54,\"data\":\"ok\"}");
        frame(wire, "{\"cmd\":99,\"data\":\"what\"}");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));
        ProtocolCodec.skipHeader(in);
        // Each command becomes a plain string: 57 gives Redirect plus the data, 54 gives
        // ConnectSuccess and 99 gives LoginFail.
        assertEquals("Redirect:127.0.0.1:9001", ProtocolCodec.readResponse(in));
        assertEquals("ConnectSuccess", ProtocolCodec.readResponse(in));
        assertEquals("LoginFail", ProtocolCodec.readResponse(in));
        // decode returns null for this body.
        assertNull(ProtocolCodec.getInstance().decode("{\"cmd\":99,\"x\":1}".getBytes("UTF-8")));
    }

    private static void frame(ByteArrayOutputStream out, String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        // The length prefix counts UTF-8 bytes rather than characters, and intToBytes must produce
        // the same 4-byte form that readResponse reads back.
        out.write(ProtocolCodec.intToBytes(body.length));
        out.write(body);
    }
}
