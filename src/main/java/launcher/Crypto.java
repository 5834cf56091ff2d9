package launcher;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with Base64 text for the site traffic, and SHA-256 hex digests.
 */
public class Crypto {

    /**
     * Returns "" on failure, for example with a key that is not 16, 24 or 32 bytes long.
     */
    public static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            Logger.error("Шифрование: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns "" when the text is not valid Base64 or was not encrypted with this key.
     */
    public static String decrypt(String text, String key) {
        try {
            // Trims first, so a reply with a trailing newline still decodes; bad Base64 throws
            // IllegalArgumentException, caught below.
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error("Расшифровка: " + e.getMessage());
            return "";
        }
    }

    public static String hash(String text) {
        return digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns "" when the file cannot be read, which matches no hash.
     */
    public static String fileHash(String path) {
        try {
            return digest(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            Logger.error("Не удалось прочитать " + path + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * The key string's UTF-8 bytes are the AES key as they are, so their count selects AES-128,
     * -192 or -256.
     */
    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static String digest(byte[] data) {
        try {
            // SHA-256 gives 32 bytes, so the result is always 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
