package launcher;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;

public class RememberCheckBox extends JCheckBox {
    public RememberCheckBox(String text) {
        super(text);
        // Transparent and without a focus ring, so it sits on the dark panel without a box.
        setOpaque(false);
        setFocusPainted(false);
        setForeground(Color.LIGHT_GRAY);
        setFont(new Font("Arial", Font.BOLD, 12));
    }
}
