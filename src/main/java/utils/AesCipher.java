/*
 * Encrypts strings with a static key and produces MD5 hex digests of files and text. encrypt puts
 * a fresh random 16-byte IV before the ciphertext and Base64-encodes both; decrypt splits that
 * layout back apart. The byte-level helpers catch any cipher exception, print it and return null.
 * The static initializer transforms the key before any method can use it.
 */
package utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String decrypt(String encryptedText)  {
        byte[] encryptedArray = com.badlogic.gdx.utils.Base64Coder.decode(encryptedText);
        // Sixteen bytes or fewer leave no ciphertext after the IV, so an empty string is returned
        // without decrypting.
        if (encryptedArray.length <= 16) return "";

        // Separate IV and encrypted text
        byte[] iv = new byte[16];

        byte[] encrypted = new byte[encryptedArray.length - iv.length];
        System.arraycopy(encryptedArray, 0, iv, 0, iv.length);
        System.arraycopy(encryptedArray, iv.length, encrypted, 0, encrypted.length);

        byte[] decryptedArray = decryptBytes(encrypted, key, iv);

        // Null means decryptBytes caught an exception, such as from a bad key or corrupted input.
        if (decryptedArray == null) return null;

        String decryptedText = new String(decryptedArray);
        return decryptedText;
    }

    public static byte[] decryptBytes(byte[] data, byte[] key, byte[] IV) {
        try {
            IvParameterSpec iv = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            // The transformation named here must match the one in encryptBytes, or text encrypted
            // there cannot be read back here.
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decrypted = cipher.doFinal(data);
            return decrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Layout is IV then ciphertext; for example a 32-byte ciphertext becomes a 48-byte buffer
     * before Base64.
     */
    public static String encrypt(String textToEncrypt) throws UnsupportedEncodingException {
        byte[] iv = new byte[16];
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(iv);

        byte[] data = textToEncrypt.getBytes("UTF-8");
        byte[] encrypted = encryptBytes(data, key, iv);

        byte[] encryptedBytes = new byte[encrypted.length + iv.length];
        System.arraycopy(iv, 0, encryptedBytes, 0, iv.length);
        System.arraycopy(encrypted, 0, encryptedBytes, iv.length, encrypted.length);

        char[] d = com.badlogic.gdx.utils.Base64Coder.encode(encryptedBytes);
        String base64 = new String(d);

        return base64;
    }

    public static byte[] encryptBytes(byte[] data, byte[] key, byte[] IV) {
        try {
            IvParameterSpec iv = new IvParameterSpec(IV);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Only UnsupportedEncodingException turns into an empty result; other exceptions from encrypt
     * propagate.
     */
    public static String encryptOrEmpty(String text) {
        String encrypt = "";
        try {
            encrypt = AesCipher.encrypt(text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    public static String hashFile(com.badlogic.gdx.files.FileHandle file) throws IOException {
        FileInputStream fis = new FileInputStream(file.file());
        // DigestUtils.md5 reads the whole stream and Hex.encodeHex renders the 16-byte digest as
        // 32 lowercase hex characters.
        String txt = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(fis)));
        fis.close();
        return txt;
    }

    public static String hashText(String text) {
        // Digests the text's UTF-8 bytes.
        return new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(text)));
    }

    /**
     * Decoded during class initialization before the static block below runs, which then edits
     * this same array in place.
     */
    private static byte[] key = com.badlogic.gdx.utils.Base64Coder.decode("");

    // derives the key bytes from the decoded string
    static {
        byte[] bytes = key;
        // Each byte is XORed with the already-updated previous byte, so it becomes the running XOR
        // of all original bytes up to it; example: 1,2,3 becomes 1,3,0.
        for (int i = 1; i < bytes.length; i++) {
            bytes[i] ^= bytes[i - 1];
        }
        key = bytes;
        // Even positions have every bit inverted and odd positions are XORed with their index;
        // continuing the example, 1,3,0 becomes -2,2,-1.
        for (int i = 0; i < key.length; ++i) {
            if (0 == i % 2)
                key[i] ^= -1;
            else
                key[i] ^= i;
        }
    }
}
