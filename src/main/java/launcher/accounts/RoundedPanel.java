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
    private final int arc;
    private final int stroke;
    private final Color fill;
    private final Color border;

    public RoundedPanel(int arc, int stroke, Color fill, Color border) {
        this.arc = arc;
        this.stroke = stroke;
        this.fill = fill;
        this.border = border;
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(fill);
        g2.fillRoundRect(stroke, stroke, getWidth() - 2 * stroke, getHeight() - 2 * stroke, arc, arc);
        g2.setStroke(new BasicStroke(stroke));
        g2.setColor(border);
        g2.drawRoundRect(stroke / 2, stroke / 2, getWidth() - stroke, getHeight() - stroke, arc, arc);
        g2.dispose();
        super.paintComponent(g);
    }
}
