package com.ixdelor.ismartandroid2.utils;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of passwords exchanged with gateways and robots, as Base64 text (which
 * may hold line breaks; callers strip them).
 */
public class Encoder {
    /**
     * The key shared with the devices is not in the tree; this one stands in for it.
     */
    private static final byte[] KEY = "stand-in".getBytes();

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return c;
    }

    public static String encryptDES(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decryptDES(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes the bytes of the Base64 text to the file at path.
     */
    public static void decoderBase64File(String base64, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } finally {
            out.close();
        }
    }
}
