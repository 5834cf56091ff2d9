package launcher;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;

/**
 * The password form of PlaceholderTextField, drawn the same way.
 */
public class PasswordTextField extends JPasswordField {
    private final int stroke;
    private final int arc;
    private final Color placeholderColor;
    private final Color accentColor;
    private final String placeholder;

    public PasswordTextField(int stroke, int arc, int inset, Color placeholderColor, Color accentColor, String placeholder) {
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
        PlaceholderTextField.paintField(this, g, stroke, arc);
        super.paintComponent(g);
        PlaceholderTextField.paintPlaceholder(this, g, placeholderColor, placeholder);
    }

    @Override
    protected void paintBorder(Graphics g) {
        PlaceholderTextField.paintOutline(this, g, stroke, arc, accentColor);
    }
}
