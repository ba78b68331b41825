/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lower case hexadecimal text.
 */
package com.ralvavan.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public final class MD5
{
    private MD5()
    {
    }

    /**
     * @return the MD5 of the UTF-8 text, as 32 lower case hexadecimal digits
     */
    public static String getHashString(String text)
    {
        try
        {
            // Encoding as UTF-8 makes the digest independent of the platform's default charset. A
            // 16-byte digest becomes 32 hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // The mask turns the signed byte into 0..255, so byte -1 becomes 255 and prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // MD5 is a digest every Java platform must support, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }
}
