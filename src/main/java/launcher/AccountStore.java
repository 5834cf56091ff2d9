package launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AccountStore {

    private static final String ALGORITHM = "AES";
    private static final String KEY_TEXT = "LavaLauncherKey!";
 private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static void saveAccount(String nick, String password) {
        Properties settings = loadSettings();
        try {

String encryptedPass = encrypt(password);
settings.setProperty("password." + nick, encryptedPass); 
            String listStr = settings.getProperty("user.list", "");
            Set<String> users = new LinkedHashSet<>();
            if (!listStr.isEmpty()) {
    users.addAll(Arrays.asList(listStr.split(",")));
}
// the saved account goes to the front of the list
Set<String> newSet = new LinkedHashSet<>();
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

public static LinkedList<String> getUserList() {
String listStr = loadSettings().getProperty("user.list", "");
if (listStr.isEmpty()) return new LinkedList<>();
return new LinkedList<>(Arrays.asList(listStr.split(",")));
}

public static String getSettingsVersion() {
Properties settings = loadSettings();
String version = settings.getProperty("settings.version", "");

if (version.isEmpty()) {
return "1";
}
 return version;
}

public static String getPassword(String name) {
        Properties settings = loadSettings();
        String encoded = settings.getProperty("password." + name);

        if (encoded == null || encoded.isEmpty()) return "";

        try {
           
return decrypt(encoded);
           
        } catch (IllegalArgumentException e) {
            System.err.println("Файл поврежден! Ошибка декодирования Base64 для: " + name);
            return "";
        } catch (Exception e) {
            System.err.println("Ошибка расшифровки для " + name + ": " + e.getMessage());
            return "";
        }
    }

static Properties loadSettings() {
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

private static String encrypt(String strToEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
SecretKeySpec secretKey = new SecretKeySpec(KEY_TEXT.getBytes(StandardCharsets.UTF_8), ALGORITHM);
Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
cipher.init(Cipher.ENCRYPT_MODE, secretKey);
byte[] bytes = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
return Base64.getEncoder().encodeToString(bytes);
}

private static String decrypt(String strToDecrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
SecretKeySpec secretKey = new SecretKeySpec(KEY_TEXT.getBytes(StandardCharsets.UTF_8), ALGORITHM);
Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
cipher.init(Cipher.DECRYPT_MODE, secretKey);
String cleanEncoded = strToDecrypt.trim();
byte[] bytes = cipher.doFinal(Base64.getDecoder().decode(cleanEncoded));
return new String(bytes, StandardCharsets.UTF_8);
}

public static void saveUserList(LinkedList<String> users) {
Properties settings = loadSettings();
LinkedList<String> listWithoutDummy = new LinkedList<>(users);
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
