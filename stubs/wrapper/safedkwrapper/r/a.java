/* Stand-in for the obfuscated wrapper library safedkwrapper (outside code, not to be had): its own registries, written from their callers. */
package safedkwrapper.r;

import java.nio.charset.StandardCharsets;

// codec of the activity lists; the stand-in uses plain hex
public final class a {
    public static byte[] a(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String a(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
