package launcher;

/**
 * One game server from the site's monitor.
 */
public class ServerEntry {
    public int id;
    public String name;
    public int number;
    public int port;
    public String host;
    public boolean online;
    public int players;
    public int maxPlayers;
    public String version;
    public String title;
    public String description;
    public String icon;
    public int type;
    /**
     * Folder under the data folder where the client is prepared and started.
     */
    public String folder;
    public String startUrl;
}
