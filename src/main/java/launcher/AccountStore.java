package launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts live in the settings file: "user.list" holds names joined by commas, most recently
 * saved first, and each "password.<name>" holds the Base64 of that password encrypted with this
 * installation's key.
 */
public class AccountStore {

    private static final String ALGORITHM = "AES";
    // The key that older launchers used in every copy: read once, to move their entries to the
    // key of this installation, which is kept beside the settings.
    private static final String KEY_TEXT = "LavaLauncherKey!";
    private static final Path KEY_PATH = AppConfig.settingsPath.resolveSibling("accounts.key");
 /**
  * The legacy key and the installation key share this transformation, so a legacy entry decrypts
  * and re-encrypts without a change of format.
  */
 private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static void saveAccount(String nick, String password) {
        Properties settings = loadSettings();
        try {

// A failure to read or create the key ends in the catch below, before anything is written.
String encryptedPass = encrypt(password);
settings.setProperty("password." + nick, encryptedPass); 
            String listStr = settings.getProperty("user.list", "");
            Set<String> users = new LinkedHashSet<>();
            if (!listStr.isEmpty()) {
    users.addAll(Arrays.asList(listStr.split(",")));
}
// the saved account goes to the front of the list
Set<String> newSet = new LinkedHashSet<>();
// The LinkedHashSet drops the earlier copy of nick, so "b,a,c" saved with "a" becomes "a,b,c".
newSet.add(nick);       
newSet.addAll(users);
users = newSet;

settings.setProperty("user.list", String.join(",", users));

            try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath, StandardCharsets.UTF_8)) {
                 settings.store(writer, "Lava Launcher Multi Accounts");
            }
            System.out.println("Аккаунт " + nick + " успешно сохранен на первую позицию!");
        } catch (Exception e) {
            System.err.println("Ошибка при сохранении: " + e.getMessage());
        }
    }


public static void removeAccount(String nick) {
if (nick == null || nick.trim().isEmpty()) {
      return;
}
      nick = nick.trim();
    String token = getPassword(nick);

     Properties settings = loadSettings();
try {
String answer = null;
// getPassword returns "" rather than null, so only the length check decides whether the server is
// told. The local entry is removed whatever the server answers.
if (token != null && token.length() == 64) {
answer = ServerApi.sendRemoveToken  (nick,token, DeviceIdProvider.getDeviceId());
if (answer != null) {
 if ("ok".equals(answer)) {
}
}
System.out.println("[remove] "+nick + " "+answer );
}
// удаляем локальную запись
settings.remove("password." + nick);

String listStr = settings.getProperty("user.list", "");
Set<String> users = new LinkedHashSet<>();
if (!listStr.isEmpty()) {
    users.addAll(Arrays.asList(listStr.split(",")));
}
users.remove(nick);

if (users.isEmpty()) {
settings.remove("user.list");
} else {
settings.setProperty("user.list", String.join(",", users));
}

try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath, StandardCharsets.UTF_8)) {
settings.store(writer, "Lava Launcher Multi Accounts");
}
System.out.println("Аккаунт " + nick + " успешно удален!");
} catch (Exception e) {
System.err.println("Ошибка при удалении: " + e.getMessage());
}
}

/**
 * Returns a new, mutable list on each call, in stored order. An empty setting gives an empty list.
 */
public static LinkedList<String> getUserList() {
String listStr = loadSettings().getProperty("user.list", "");
if (listStr.isEmpty()) return new LinkedList<>();
return new LinkedList<>(Arrays.asList(listStr.split(",")));
}

public static String getSettingsVersion() {
Properties settings = loadSettings();
String version = settings.getProperty("settings.version", "");

// A missing or empty "settings.version" reads as "1".
if (version.isEmpty()) {
return "1";
}
 return version;
}

public static String getPassword(String name) {
        Properties settings = loadSettings();
        String encoded = settings.getProperty("password." + name);

        // This method never returns null: a missing entry, bad Base64 or a failed decryption all
        // give "".
        if (encoded == null || encoded.isEmpty()) return "";

        try {
           
return decrypt(encoded, installationKey());
           
        } catch (IllegalArgumentException e) {
            System.err.println("Файл поврежден! Ошибка декодирования Base64 для: " + name);
            return "";
        } catch (Exception e) {
            System.err.println("Ошибка расшифровки для " + name + ": " + e.getMessage());
            return "";
        }
    }

/**
 * Creates an empty settings file when none exists. If creating or reading fails, the Properties
 * returned are empty or hold only what was read.
 */
static Properties loadSettings() {
// the entries are moved to this installation's key before anything reads them
if (!Files.exists(KEY_PATH)) {
try {
installationKey();
} catch (IOException | GeneralSecurityException e) {
System.err.println("Не удалось создать ключ аккаунтов: " + e.getMessage());
}
}
Properties settings = new Properties();
Path path = AppConfig.settingsPath;

if (!Files.exists(path)){
        try {
        Files.createFile(path);
        }
        catch (IOException e) {

            System.err.println("Не удалось создать пустой файл настроек: " + e.getMessage());
                return settings;
        }
}
        
        
try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
 settings.load(reader);
} catch (IOException e) {

System.err.println("Ошибка чтения файла настроек: " + e.getMessage());
 }
return settings;
}

/**
 * The key of this installation, made at random on first use and readable by its owner only; the
 * entries saved before it with KEY_TEXT are encrypted again with it then.
 */
private static synchronized SecretKeySpec installationKey() throws IOException, GeneralSecurityException {
// Migration runs only while the key file is absent. Once the file exists, no entry is re-encrypted
// again.
if (!Files.exists(KEY_PATH)) {
byte[] key = new byte[16];
new SecureRandom().nextBytes(key);
// On POSIX file systems the file is created owner-only. Elsewhere Files.write below creates it
// with default permissions.
if (KEY_PATH.getFileSystem().supportedFileAttributeViews().contains("posix")) {
Files.createFile(KEY_PATH, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
}
// The key file must exist before loadSettings and encrypt below, because both call back into this
// method and would otherwise start creating the key again. The 16 random bytes are stored as 24
// Base64 characters and give an AES-128 key.
Files.write(KEY_PATH, Base64.getEncoder().encode(key));
Properties settings = loadSettings();
SecretKeySpec legacyKey = new SecretKeySpec(KEY_TEXT.getBytes(StandardCharsets.UTF_8), ALGORITHM);
for (String name : settings.stringPropertyNames()) {
if (name.startsWith("password.")) {
try {
settings.setProperty(name, encrypt(decrypt(settings.getProperty(name), legacyKey)));
} catch (GeneralSecurityException | IllegalArgumentException e) {
// a damaged entry stays as it is and reads as no password
}
}
}
try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath, StandardCharsets.UTF_8)) {
settings.store(writer, "Lava Launcher Multi Accounts");
}
}
// The key is read from disk on every call and never cached.
return new SecretKeySpec(Base64.getDecoder().decode(Files.readAllBytes(KEY_PATH)), ALGORITHM);
}

private static String encrypt(String strToEncrypt) throws IOException, GeneralSecurityException {
SecretKeySpec secretKey = installationKey();
Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
cipher.init(Cipher.ENCRYPT_MODE, secretKey);
// PKCS5 padding always adds at least one byte. A 5-byte password becomes 16 bytes (24 Base64
// characters); a 16-byte password becomes 32 bytes (44 characters).
byte[] bytes = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
return Base64.getEncoder().encodeToString(bytes);
}

private static String decrypt(String strToDecrypt, SecretKeySpec secretKey) throws GeneralSecurityException {
Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
cipher.init(Cipher.DECRYPT_MODE, secretKey);
// The basic Base64 decoder rejects whitespace, so a stored value with surrounding blanks is
// trimmed first.
String cleanEncoded = strToDecrypt.trim();
byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(cleanEncoded));
return new String(bytes, StandardCharsets.UTF_8);
}

public static void saveUserList(LinkedList<String> users) {
Properties settings = loadSettings();
LinkedList<String> listWithoutDummy = new LinkedList<>(users);
// Only the first "Новый Игрок" is removed, and from a copy, so the caller's list is unchanged.
// Passwords are left as they are.
listWithoutDummy.remove("Новый Игрок");

try  {
settings.setProperty("user.list", String.join(",", listWithoutDummy));
try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath, StandardCharsets.UTF_8)) {
settings.store(writer, "Lava Launcher Multi Accounts");
}
} catch (Exception e) {
System.err.println("Ошибка при сохранении: " + e.getMessage());
}
  }
}
