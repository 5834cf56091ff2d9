package launcher.accounts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A transparent panel that paints a rounded, filled and bordered box behind its children.
 */
public class RoundedPanel extends JPanel {
    private final Color fillColor;
    private final Color borderColor;
    private final int arc;
    private final int strokeWidth;

    /**
     * strokeWidth also sets the fill's inset; arc is the corner diameter in pixels.
     */
    public RoundedPanel(int arc, int strokeWidth, Color fillColor, Color borderColor) {
        this.arc = arc;
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        // Not opaque, so the corners outside the rounded box show what is behind.
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // The fill is inset by the stroke width. The border path is inset by half of it,
        // so the 2 px stroke, centred on the path, stays within the bounds. For example,
        // at width 480 the path starts at x=1 with width 478, and the stroke covers 0 to
        // 480.
        int inset = strokeWidth;
        
        g2.setColor(fillColor);
        g2.fillRoundRect(inset, inset, getWidth() - 2 * inset, getHeight() - 2 * inset, arc, arc);
        
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.setColor(borderColor);
        g2.drawRoundRect(inset / 2, inset / 2, getWidth() - inset, getHeight() - inset, arc, arc);
        
        g2.dispose();
        // The panel is not opaque, so the super call does not paint over the custom
        // drawing.
        super.paintComponent(g);
    }
}
