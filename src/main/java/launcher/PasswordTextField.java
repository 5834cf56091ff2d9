package launcher;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPasswordField;

/**
 * The password form of PlaceholderTextField, drawn the same way.
 */
public class PasswordTextField extends JPasswordField {
    private final PlaceholderTextField.Look look;

    public PasswordTextField(int stroke, int arc, int inset, Color placeholderColor, Color accentColor, String placeholder) {
        look = new PlaceholderTextField.Look(this, stroke, arc, inset, placeholderColor, accentColor, placeholder);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Order matters: the rounded background first, then the text, then the placeholder over an
        // empty field.
        look.paintBackground(g);
        super.paintComponent(g);
        look.paintPlaceholder(g);
    }

    @Override
    protected void paintBorder(Graphics g) {
        // Replaces the default border with the rounded outline, so no rectangular border is drawn.
        look.paintOutline(g);
    }
}
