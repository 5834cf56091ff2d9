package launcher.accounts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The frame's glass pane: darkens the window, shows statusLabel and takes every click while shown.
 */
public class GlassPane extends JPanel {
    public JLabel statusLabel;

    public GlassPane() {
        // Not opaque, so the translucent fill lets the window show through.
        setOpaque(false);
        setLayout(new GridBagLayout());
        statusLabel = new JLabel("Подождите...", SwingConstants.CENTER);
        statusLabel.setFont(new Font("Arial", Font.BOLD, 18));
        statusLabel.setForeground(Color.WHITE);
        add(statusLabel);
        // An empty listener still makes the pane the target of mouse events, so clicks never reach
        // the components beneath.
        MouseAdapter blocker = new MouseAdapter() {
        };
        addMouseListener(blocker);
        addMouseMotionListener(blocker);
        addMouseWheelListener(blocker);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Alpha 160 of 255 darkens the window by about 63%.
        g.setColor(new Color(0, 0, 0, 160));
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
