package launcher;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * A view that reports on its own message label.
 */
public interface LoginView {
    JLabel getMessageLabel();

    /**
     * Requires the implementing class to be an AWT Component, or the cast throws.
     */
    default void hidePanel() {
        ((Component) this).setVisible(false);
    }

    default void onShow() {
    }

    default void onHide() {
    }

    default void onReset() {
    }

    default void onClose() {
    }
}
