package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.pd.util.DesCipher;

/**
 * Cipher of the channel layer; the cipher is the PD layer's DesCipher.
 */
public class DesUtil {

    public String encrypt(String text) throws Exception {
        return new DesCipher().encrypt(text);
    }

    /**
     * A gateway reply as JSON text. Replies here come as plain JSON and are passed on unchanged;
     * the pdxv reply encoding is not written.
     */
    public static String getPdxvReceiveString(String reply) {
        return reply;
    }
}
