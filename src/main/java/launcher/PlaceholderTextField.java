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
    private final Look look;

    public PlaceholderTextField(int stroke, int arc, int inset, Color placeholderColor, Color accentColor, String placeholder) {
        look = new Look(this, stroke, arc, inset, placeholderColor, accentColor, placeholder);
    }

    @Override
    protected void paintComponent(Graphics g) {
        look.paintBackground(g);
        super.paintComponent(g);
        look.paintPlaceholder(g);
    }

    @Override
    protected void paintBorder(Graphics g) {
        look.paintOutline(g);
    }

    /**
     * How such a field is drawn; PasswordTextField draws the same way.
     */
    static class Look {
        private final JTextField field;
        private final int stroke;
        private final int arc;
        private final Color placeholderColor;
        private final Color accentColor;
        private final String placeholder;

        Look(JTextField field, int stroke, int arc, int inset, Color placeholderColor, Color accentColor, String placeholder) {
            this.field = field;
            this.stroke = stroke;
            this.arc = arc;
            this.placeholderColor = placeholderColor;
            this.accentColor = accentColor;
            this.placeholder = placeholder;
            // Not opaque, so the corners outside the rounded fill show the parent.
            field.setOpaque(false);
            // The empty border sets the text insets, and the placeholder is drawn at the left
            // inset so it lines up with typed text; for example, inset 4 gives a left inset of 16.
            field.setBorder(BorderFactory.createEmptyBorder(inset, 12 + inset, inset, 12 + inset));
        }

        void paintBackground(Graphics g) {
            Graphics2D g2 = antialiased(g);
            g2.setColor(field.getBackground());
            // Inset by the stroke so that the outline drawn afterwards covers the fill's edge.
            g2.fillRoundRect(stroke, stroke, field.getWidth() - 2 * stroke, field.getHeight() - 2 * stroke, arc, arc);
            g2.dispose();
        }

        void paintOutline(Graphics g) {
            Graphics2D g2 = antialiased(g);
            // The accent colour marks focus; otherwise the outline is a fixed dark grey.
            g2.setColor(field.hasFocus() ? accentColor : new Color(60, 60, 60));
            g2.setStroke(new BasicStroke(stroke));
            // The path is inset by half the stroke so the centred stroke stays inside; for
            // example, stroke 2 at width 200 draws from 1 to 199 and covers 0 to 200.
            g2.drawRoundRect(stroke / 2, stroke / 2, field.getWidth() - stroke, field.getHeight() - stroke, arc, arc);
            g2.dispose();
        }

        void paintPlaceholder(Graphics g) {
            if (field.getDocument().getLength() > 0) {
                return;
            }
            Graphics2D g2 = antialiased(g);
            g2.setColor(placeholderColor);
            g2.setFont(field.getFont());
            // Baseline that centres the text vertically; for example, height 30, ascent 12 and
            // descent 3 give 19.
            int y = (field.getHeight() + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2;
            g2.drawString(placeholder, field.getInsets().left, y);
            g2.dispose();
        }

        private static Graphics2D antialiased(Graphics g) {
            // Works on a copy so hints and colours do not leak into the caller's Graphics; each
            // caller disposes of it.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            return g2;
        }
    }
}
