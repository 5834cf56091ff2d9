/*
 * Builds a hidden, absolutely positioned panel for entering a numeric authentication code. It
 * holds a filtered text field, a status label, a title label and an image-only submit button.
 * Pressing Enter in the field clicks the submit button, so both paths end in one action listener,
 * which calls whatever Continuation is in submitListener at that moment. The panel never checks
 * the code itself: the caller reads it through getCodeField and reports results through
 * getMessageLabel.
 */
package launcher.accounts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import launcher.Continuation;
import launcher.LoginView;
import launcher.Main;
import launcher.PlaceholderTextField;
import launcher.Refreshable;

public class ChatPanel extends JPanel implements LoginView, Refreshable {

    public PlaceholderTextField codeField;
    public JLabel statusLabel;
    /**
     * Set by the caller and read at click time, not at construction; while it is null a submit
     * click does nothing.
     */
    public Continuation submitListener;

    public ChatPanel() {
        setVisible(false);
        setBounds(282, 102, 286, 330);
        setOpaque(false);

        Color placeholderColor = new Color(90, 90, 90);
        Color textColor = new Color(255, 125, 23);
        codeField = new PlaceholderTextField(2, 20, 2, placeholderColor, textColor, "Введите код...");

        // When a GUI builder runs the constructor at design time, the filter is not installed and
        // the field accepts any text.
        if (!Beans.isDesignTime()) {
            // В поле можно ввести только цифры, не более шести
            ((AbstractDocument) codeField.getDocument()).setDocumentFilter(new DocumentFilter() {
                private final String digitsPattern = "^[0-9]*$";
                private final int maxLength = 6;

                @Override
                public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
                        throws BadLocationException {
                    if (string == null) {
                        return;
                    }
                    // The whole insert is rejected, never trimmed: with "1234" in the field,
                    // pasting "567" gives 4 + 3 = 7 > 6 and nothing is inserted, and "12a" fails
                    // the pattern as a whole.
                    if (fb.getDocument().getLength() + string.length() <= maxLength && string.matches(digitsPattern)) {
                        super.insertString(fb, offset, string, attr);
                    }
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                        throws BadLocationException {
                    if (text == null) {
                        return;
                    }
                    // Replaced characters are subtracted before the check: with "12345" and two of
                    // them selected, typing "789" gives 5 + 3 - 2 = 6, which is allowed. An empty
                    // text matches the pattern, so replacing a selection with nothing passes.
                    int newLength = fb.getDocument().getLength() + text.length() - length;
                    if (newLength <= maxLength && text.matches(digitsPattern)) {
                        super.replace(fb, offset, length, text, attrs);
                    }
                }
            });
        }

        JButton submitButton = new JButton();
        codeField.setBounds(13, 130, 260, 44);
        codeField.setBackground(new Color(30, 30, 32, 200));
        codeField.setForeground(Color.WHITE);
        codeField.setCaretColor(Color.WHITE);
        codeField.setFont(new Font("Segoe UI", Font.BOLD, 18));
        codeField.setColumns(10);
        codeField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter goes through doClick, so the submit path, including the null check on
                // submitListener, exists only once.
                submitButton.doClick();
            }
        });

        statusLabel = new JLabel();
        statusLabel.setBounds(0, 10, 286, 24); 
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setFont(new Font("Arial", Font.BOLD, 16));

        submitButton.setBounds(14, 256, 258, 74);
        // With border, fill and focus painting off and no text, the scaled images below are all
        // the button shows.
        submitButton.setBorderPainted(false);
        submitButton.setContentAreaFilled(false);
        submitButton.setFocusPainted(false);
        submitButton.setRolloverEnabled(true);
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (submitListener != null) {
                    submitListener.proceed();
                }
            }
        });

        JLabel textLabel = new JLabel("New label", SwingConstants.CENTER);
        textLabel.setBounds(0, 30, 286, 24); 
        textLabel.setFont(new Font("Arial", Font.BOLD, 18)); 
        textLabel.setForeground(Color.WHITE);

        textLabel.setText("Аутентификация");

        int buttonWidth = 258;
        int buttonHeight = 74;

        // Each state image is loaded on its own and scaled to the button's 258 by 74 bounds, so a
        // missing resource only leaves that state without its image.
        URL loginIconUrl = Main.class.getResource("/img/btn_ok.png");
        if (loginIconUrl != null) {
            Image loginImg = new ImageIcon(loginIconUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            submitButton.setIcon(new ImageIcon(loginImg));
        }
        URL loginHoverUrl = Main.class.getResource("/img/btn_ok_hover.png");
        if (loginHoverUrl != null) {
            Image loginHoverImg = new ImageIcon(loginHoverUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            submitButton.setRolloverIcon(new ImageIcon(loginHoverImg));
        }
        URL loginPressUrl = Main.class.getResource("/img/btn_ok_press.png");
        if (loginPressUrl != null) {
            Image loginPressImg = new ImageIcon(loginPressUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            submitButton.setPressedIcon(new ImageIcon(loginPressImg));
        }

        setLayout(null);
        add(codeField);
        add(submitButton);
        add(statusLabel);
        add(textLabel);
    }

    public PlaceholderTextField getCodeField() {
        return codeField;
    }

    @Override
    public JLabel getMessageLabel() {
        // Messages about the code are shown through this label; nothing in this class sets its
        // text or colour.
        return statusLabel;
    }

    @Override
    public void hidePanel() {
        setVisible(false);
    }

    /**
     * The show, reset and refresh hooks are empty, so showing the panel again keeps whatever code
     * and status text were there.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void refresh() {
    }
}
