package launcher;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A rounded text field that shows a placeholder while empty; its border takes the accent colour
 * while it has the focus.
 */
public class PlaceholderTextField extends JTextField {
    private final int stroke;
    private final int arc;
    private final Color placeholderColor;
    private final Color accentColor;
    private final String placeholder;

    public PlaceholderTextField(int stroke, int arc, int inset, Color placeholderColor, Color accentColor, String placeholder) {
        this.stroke = stroke;
        this.arc = arc;
        this.placeholderColor = placeholderColor;
        this.accentColor = accentColor;
        this.placeholder = placeholder;
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(inset, 12 + inset, inset, 12 + inset));
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintField(this, g, stroke, arc);
        super.paintComponent(g);
        paintPlaceholder(this, g, placeholderColor, placeholder);
    }

    @Override
    protected void paintBorder(Graphics g) {
        paintOutline(this, g, stroke, arc, accentColor);
    }

    static void paintField(JTextField field, Graphics g, int stroke, int arc) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(field.getBackground());
        g2.fillRoundRect(stroke, stroke, field.getWidth() - 2 * stroke, field.getHeight() - 2 * stroke, arc, arc);
        g2.dispose();
    }

    static void paintOutline(JTextField field, Graphics g, int stroke, int arc, Color accentColor) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(field.hasFocus() ? accentColor : new Color(60, 60, 60));
        g2.setStroke(new BasicStroke(stroke));
        g2.drawRoundRect(stroke / 2, stroke / 2, field.getWidth() - stroke, field.getHeight() - stroke, arc, arc);
        g2.dispose();
    }

    static void paintPlaceholder(JTextField field, Graphics g, Color placeholderColor, String placeholder) {
        if (field.getDocument().getLength() > 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(placeholderColor);
        g2.setFont(field.getFont());
        int y = (field.getHeight() + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
        g2.drawString(placeholder, field.getInsets().left, y);
        g2.dispose();
    }
}
