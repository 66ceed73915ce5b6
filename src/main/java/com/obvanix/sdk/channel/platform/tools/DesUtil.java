package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.pd.util.DesCipher;

/**
 * Cipher of the channel layer; the cipher is the PD layer's DesCipher.
 */
public class DesUtil {

    private static DesCipher cipher;

    public String encrypt(String text) throws Exception {
        // One cipher for all callers; a Cipher is not safe to share between threads unguarded.
        synchronized (DesUtil.class) {
            if (cipher == null) {
                cipher = new DesCipher();
            }
            return cipher.encrypt(text);
        }
    }

    /**
     * A gateway reply as JSON text. Replies here come as plain JSON and are passed on unchanged;
     * the pdxv reply encoding is not written.
     */
    public static String getPdxvReceiveString(String reply) {
        return reply;
    }
}
