package launcher;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The launcher's state: the logged-in user, the servers and the choices kept in the settings file.
 */
public class StatusPanel {
    public String userName;
    public String token;
    public String uuid;
    public String deviceKey;
    public boolean remember;
    public List<ServerEntry> servers;
    public int selectedServer;
    // One client version per server index; an index not yet set reads as "".
    public List<String> clientVersions = new ArrayList<String>() {
        @Override
        public String get(int index) {
            return index < size() ? super.get(index) : "";
        }

        @Override
        public String set(int index, String version) {
            while (size() <= index) {
                add("");
            }
            return super.set(index, version);
        }
    };
    public String[] nativeLibInfo;
    public String clientArgs = "";
    // The memory for the game in MB: the player's choice ("" when none) and the default.
    public String memory;
    /**
     * 2048 MB when bitness() is 64, 1024 MB otherwise.
     */
    public String defaultMemory = AppConfig.bitness() == 64 ? "2048" : "1024";
    public String sessionData;

    public StatusPanel() {
        Properties settings = AccountStore.loadSettings();
        // The saved value must be an integer, or construction throws NumberFormatException.
        selectedServer = Integer.parseInt(settings.getProperty("server.selected", "0"));
        memory = settings.getProperty("memory", "");
        String versions = settings.getProperty("client.versions", "");
        if (!versions.isEmpty()) {
            // Limit -1 keeps empty entries, so unset versions keep their index; for example,
            // "a,,c" gives three entries.
            clientVersions.addAll(Arrays.asList(versions.split(",", -1)));
        }
    }

    /**
     * The selected server, or null without a valid selection.
     */
    public ServerEntry getSelected() {
        if (servers == null || selectedServer < 0 || selectedServer >= servers.size()) {
            return null;
        }
        return servers.get(selectedServer);
    }

    public void updateSelection() {
        save();
    }

    public void save() {
        // Starts from the loaded settings so that keys other than these three are written back.
        Properties settings = AccountStore.loadSettings();
        settings.setProperty("server.selected", String.valueOf(selectedServer));
        settings.setProperty("client.versions", String.join(",", clientVersions));
        // memory must not be null, because Properties rejects null values.
        settings.setProperty("memory", memory);
        try (BufferedWriter writer = Files.newBufferedWriter(AppConfig.settingsPath, StandardCharsets.UTF_8)) {
            settings.store(writer, "launcher settings");
        } catch (IOException e) {
            Logger.error("Не удалось сохранить настройки: " + e.getMessage());
        }
    }

    /**
     * Keeps the device key under 999 in the value store.
     */
    public void reset() {
        FileOps.writeValue(999, deviceKey);
    }

    /**
     * The SHA-256 hex of the text, 64 characters.
     */
    public static String toToken(String text) {
        return Crypto.hash(text);
    }
}
