package com.sydenex.sjtravel.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the register payload with the backend's RSA public key.
 */
public class RSAUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrYvKglMt99LpLT8RjajqpvSbGywZhQ+NQO58QjgXZC4WU8jd4DUS7+SMZAoCIC1r+VZRDRrvkP1HvK+cc3FspE5xjxjcGQ+nyd+he0Gb+frfpu3+4fzmZAUjMb9nzGUtn1jNvl7zkzg2ixChoXqlHiC4zyVv3o36p12siHKTJCwIDAQAB";
    /** PKCS#1 padding takes 11 bytes of each 128-byte block of the 1024-bit key. */
    private static final int BLOCK_SIZE = 117;

    /** The UTF-8 text encrypted block by block, as Base64, or null on failure. */
    public String encode(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = text.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                out.write(cipher.doFinal(data, offset, Math.min(BLOCK_SIZE, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
