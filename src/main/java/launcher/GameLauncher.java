package launcher;

import javax.swing.JFrame;

/**
 * The start's last step: shows the first screen.
 */
public class GameLauncher {
    private final JFrame frame;

    public GameLauncher(JFrame frame) {
        this.frame = frame;
    }

    public void run() {
        Main.startPanel.setVisible(true);
        Main.loginPanel.setVisible(true);
        Main.accountPanel.setVisible(true);
        // Revalidate and repaint so that panels just made visible are laid out and drawn.
        frame.getContentPane().revalidate();
        frame.getContentPane().repaint();
    }
}
