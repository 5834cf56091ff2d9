package launcher;

import java.nio.file.Paths;

/**
 * A file to fetch from a mirror host: name is its path there and, unless setTargetPath replaces it,
 * under the data folder.
 */
public class DownloadEntry {
    private final String name;
    private final long size;
    private final String hash;
    private String targetPath;

    /**
     * No hash means there is none to check against.
     */
    public DownloadEntry(String name, long size) {
        this(name, size, null);
    }

    public DownloadEntry(String name, long size, String hash) {
        this.name = name;
        this.size = size;
        this.hash = hash;
        // Until setTargetPath, the local path mirrors the remote name.
        this.targetPath = name;
    }

    public long getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Backslashes become slashes for the URL; for example "a\b.jar" gives "/a/b.jar".
     */
    public String getUrlPath() {
        return "/" + name.replace("\\", "/");
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getLocalPath() {
        return Paths.get(AppConfig.baseDir, targetPath.replace("\\", "/")).toString();
    }
}
