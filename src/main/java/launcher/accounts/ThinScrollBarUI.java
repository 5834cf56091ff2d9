package launcher.accounts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A scroll bar with no arrow buttons and no track: only a thin rounded orange thumb.
 */
public class ThinScrollBarUI extends BasicScrollBarUI {
    /**
     * The arrow buttons are replaced by buttons that take up no room, so the thumb can use the
     * whole length of the bar.
     */
    @Override
    protected JButton createDecreaseButton(int orientation) {
        return noButton();
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return noButton();
    }

    private static JButton noButton() {
        JButton button = new JButton();
        // Setting all three sizes to zero stops any layout from reserving space for the button.
        button.setPreferredSize(new Dimension(0, 0));
        button.setMinimumSize(new Dimension(0, 0));
        button.setMaximumSize(new Dimension(0, 0));
        return button;
    }

    /**
     * The track is left unpainted, so only the thumb shows.
     */
    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // An empty thumb has nothing to draw, and its width minus 6 would be negative.
        if (thumbBounds.isEmpty()) {
            return;
        }
        // Drawing on a copy keeps the antialiasing and color from reaching the caller's Graphics.
        // dispose() releases only the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(255, 114, 0));
        // The thumb is inset 3 pixels on each side. For example, a 12-pixel-wide bar gets a
        // 6-pixel thumb with 6-pixel rounded corners.
        g2.fillRoundRect(thumbBounds.x + 3, thumbBounds.y, thumbBounds.width - 6, thumbBounds.height, 6, 6);
        g2.dispose();
    }
}
