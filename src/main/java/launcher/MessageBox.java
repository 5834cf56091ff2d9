package launcher;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class MessageBox {
    /**
     * Shows text on the label in the colour; safe to call from any thread.
     */
    public static void show(JLabel label, String text, Color colour) {
        // The label changes run on the event thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            label.setForeground(colour);
            label.setText(text);
        });
    }
}
