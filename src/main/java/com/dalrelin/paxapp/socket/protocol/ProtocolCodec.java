/*
 * Turns socket bytes into protocol objects. Each frame is a 4-byte big-endian length followed by
 * that many bytes of JSON text; readProtocol reads both, and decode picks the class by the command
 * number near the start of the text, looking it up in typeMap and instantiating it reflectively.
 * skipHeader and readResponse serve only the login handshake, while intToBytes builds the length
 * prefix for outgoing frames.
 */
package com.dalrelin.paxapp.socket.protocol;

import android.util.Log;
import android.util.SparseArray;

import com.dalrelin.paxapp.helper.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class ProtocolCodec {

    private static ProtocolCodec instance = new ProtocolCodec();

    /**
     * A command absent from this map makes decode return null.
     */
    private SparseArray<String> typeMap = new SparseArray<String>();

    private ProtocolCodec() {
        typeMap.put(13, LoginFailProtocol.class.getName());
        typeMap.put(54, ConnectSuccessProtocol.class.getName());
        typeMap.put(57, RedirectProtocol.class.getName());
        typeMap.put(313, AcknowledgementProtocol.class.getName());

        typeMap.put(5001, Cmd5001Protocol.class.getName());
        typeMap.put(5002, Cmd5002Protocol.class.getName());
        typeMap.put(5003, Cmd5003Protocol.class.getName());
        typeMap.put(5004, Cmd5004Protocol.class.getName());
        typeMap.put(5005, Cmd5005Protocol.class.getName());
        typeMap.put(5006, Cmd5006Protocol.class.getName());
        typeMap.put(5007, Cmd5007Protocol.class.getName());
        typeMap.put(14, HeartbeatProtocol.class.getName());
        typeMap.put(5008, Cmd5008Protocol.class.getName());
    }

    public static ProtocolCodec getInstance() {
        return instance;
    }

    /**
     * The command is the text between the first colon and first comma of the first 12 bytes: a
     * frame starting {"cmd":5001, gives 5001. Frames under 12 bytes make the String constructor
     * throw. The no-arg constructor also works for RedirectProtocol's package-private one, as the
     * codec shares its package; any reflective failure becomes an IllegalStateException.
     */
    public Protocol decode(byte[] b) {

        String strPrefix = new String(b, 0, 12);
        int cmd = ConvertUtils.convert2Int(strPrefix.substring(strPrefix.indexOf(":") + 1, strPrefix.indexOf(",")));
        Protocol p = null;
        String clzName = typeMap.get(cmd);

        if (clzName == null) {
            return null;
        } else {
            try {
                Class<?> clz = Class.forName(clzName);
                p = (Protocol) clz.newInstance();
                // Both calls get the whole frame, command included.
                p.parseBody(b);

                p.setContent(b);

            } catch (Exception e) {

                e.printStackTrace();
                throw new IllegalStateException("cannot decode command " + cmd, e);
            }
        }

        return p;
    }

    /**
     * Reads one byte per call so nothing past the header is consumed and the next length prefix
     * stays intact. Each byte is appended as its signed decimal value, and reading stops once the
     * marker appears in that text; end of stream throws EOFException.
     */
    public static void skipHeader(InputStream inputStream) throws IOException, SocketException {
        final byte[] checkBytes = new byte[1];
        StringBuilder sb = new StringBuilder();
        StringBuilder sb_char = new StringBuilder();
        while (true) {
            int n = inputStream.read(checkBytes, 0, 1);
            if (n < 0) {
                throw new EOFException("stream closed before header end");
            }
            if (n > 0) {
                sb.append(checkBytes[0]);
                sb_char = sb_char.append((char)checkBytes[0]);
                if (sb.toString().indexOf("13101310") != -1) {
                    Log.d("read header", sb.toString());
                    Log.d("read header", sb_char.toString());
                    break;
                }
            }
        }
    }

    /**
     * @return Redirect:socket.example:8088 when the server redirects,
     * ConnectSuccess when the login succeeded,
     * LoginFail when the login failed or no known protocol was read,
     * otherwise null
     */
    public static String readResponse(DataInputStream inputStream) throws IOException, SocketException, OutOfMemoryError {

        //read
        Protocol p = ProtocolCodec.getInstance().readProtocol(inputStream);
        
        String str = null;

        if (p != null) {

            if (p instanceof RedirectProtocol) {

                str = "Redirect:" + ((RedirectProtocol) p).getData();

            } else if (p instanceof ConnectSuccessProtocol) {

                str = "ConnectSuccess";

            } else if (p instanceof LoginFailProtocol) {   //fail

                str = "LoginFail";

            }
        } else {
            str =  "LoginFail";
        }

        return str;
    }

    /**
     * IO failures propagate to the caller, which in the service leads to a reconnect.
     */
    public Protocol readProtocol(DataInputStream inputStream) throws IOException, OutOfMemoryError {
        int len = readLength(inputStream);
        byte[] buffer = readBytes(inputStream, len);
        Protocol protocol = ProtocolCodec.getInstance().decode(buffer);
        return protocol;
    }

    protected int readLength(DataInputStream inputStream) throws IOException, OutOfMemoryError {
        byte[] lengthInt = readBytes(inputStream, 4);
        return bytesToInt(lengthInt);
    }

    /**
     * Collects exactly len bytes, at most 8192 per read, so a declared length of 20000 takes at
     * least three reads. A negative length throws IOException, a stream ending early throws
     * EOFException, and a length of 0 returns an empty array.
     */
    protected byte[] readBytes(DataInputStream inputStream, int len) throws IOException, OutOfMemoryError {
        if (len < 0) {
            throw new IOException("invalid length: " + len);
        }
        int chunkSize = Math.min(len, 8192);
        ByteArrayOutputStream buff = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int m = 0;

        while(m < len) {
            int h = inputStream.read(chunk, 0, Math.min(chunk.length, len - m));
            if(h <= 0) {
                break;
            }

            buff.write(chunk, 0, h);
            m += h;
        }

        if (m < len) {
            throw new EOFException("expected " + len + " bytes, got " + m);
        }

        return buff.toByteArray();
    }

    /**
     * Big-endian: bytes 0, 0, 1, 44 give 300. A first byte of 128 or more yields a negative value,
     * which readBytes rejects.
     */
    public static int bytesToInt(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < b.length; i++) {
            intValue += (b[i] & 0xFF) << (3 - i) * 8;
        }
        return intValue;
    }

    /**
     * Inverse of bytesToInt: 300 becomes 0, 0, 1, 44.
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = 8 * (3 - i);
            b[i] = (byte) ((value >> offset) & 0xFF);
        }
        return b;
    }
}
