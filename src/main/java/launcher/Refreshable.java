package launcher;

public interface Refreshable {
    /**
     * Reloads or redraws what the panel shows; in MenuPanel it does nothing.
     */
    void refresh();
}
