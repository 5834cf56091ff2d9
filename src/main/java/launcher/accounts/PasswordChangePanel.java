/*
 * Lets the user set a new password for the account named by Main.selectedItem. Two filtered fields
 * collect the password, and the save handler validates them, reads the stored 64-character hash
 * from AccountStore and asks ServerApi.requestLocation for the account's state. Depending on the
 * reply it stops with a message, drops the account, switches to Main.chatPanel, or calls
 * sendPasswordChange. That call happens either at once or through a Continuation that
 * Main.chatPanel runs once a code is entered. A successful change stores the server's new data
 * with AccountStore.saveAccount, hides whichever view reported it and shows this panel again with
 * cleared fields.
 */
package launcher.accounts;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

import launcher.AccountStore;
import launcher.AppConfig;
import launcher.Browser;
import launcher.Crypto;
import launcher.DeviceIdProvider;
import launcher.Continuation;
import launcher.LoginView;
import launcher.Main;
import launcher.MessageBox;
import launcher.PasswordTextField;
import launcher.Refreshable;
import launcher.RememberCheckBox;
import launcher.ServerApi;

/**
 * Panel for changing the password of the account in Main.selectedItem. The save handler checks the
 * server's location response first, then sends the change directly or after a confirmation code.
 */
public class PasswordChangePanel extends JPanel implements LoginView, Refreshable
{
    /**
     * Both password fields hold at most 16 characters, limited to letters A-Z and a-z, digits,
     * underscore and hyphen by their document filters.
     */
    private final JTextField newPasswordField;
    private final JTextField repeatPasswordField;
    private final JLabel messageLabel;
    /**
     * Selected by default; its state is sent to the server as "1" or "0" with every password
     * change request.
     */
    private final RememberCheckBox strongAuthBox;
    /**
     * Left package-private and rewritten by refresh to include the current login.
     */
    JLabel titleLabel;
    
    public PasswordChangePanel()
    {
        setVisible(false);
        setLocation(280, 102);
        setBounds(282, 102, 286, 330);
        setOpaque(false);
        setLayout(null);
        Color placeholderColor = new Color(90, 90, 90);
        Color textColor = new Color(255, 125, 23);
        repeatPasswordField = new PasswordTextField(2, 20, 2, placeholderColor, textColor, "Повторите пароль...");
        // The filter is installed only outside a design-time environment, that is, when
        // Beans.isDesignTime returns false.
        if (!java.beans.Beans.isDesignTime()) {
            ((javax.swing.text.AbstractDocument) repeatPasswordField.getDocument()).setDocumentFilter(
                    new javax.swing.text.DocumentFilter() {
                        // The limit applies to the whole document length, not to a single
                        // insertion.
                        private final int maxLength = 16;
                        private final String allowedPattern = "^[a-zA-Z0-9_-]*$";
                        @Override
                        public void insertString(FilterBypass fb, int offset, String str, javax.swing.text.AttributeSet attr) throws BadLocationException {
                            // A null string is dropped without changing the document.
                            if (str == null) return;
                            // The inserted string must match as a whole, so pasting "ab!c" inserts
                            // nothing rather than "abc".
                            if (fb.getDocument().getLength() + str.length() <= maxLength &&
                                    str.matches(allowedPattern)) {
                                super.insertString(fb, offset, str, attr);
                            }
                        }
                        @Override
                        public void replace(FilterBypass fb, int offset, int length, String str, javax.swing.text.AttributeSet attr) throws BadLocationException {
                            if (str == null) return;
                            // The replaced span is subtracted: with 16 characters present,
                            // selecting 2 and typing one gives 16 + 1 - 2 = 15, which passes.
                            if (fb.getDocument().getLength() + str.length() - length <= maxLength &&
                                    str.matches(allowedPattern)) {
                                super.replace(fb, offset, length, str, attr);
                            }
                        }
                    }
            );
        }
        repeatPasswordField.setBounds(13, 140, 260, 44);
        repeatPasswordField.setBackground(new Color(30, 30, 32, 200));
        repeatPasswordField.setForeground(Color.WHITE);
        repeatPasswordField.setCaretColor(Color.WHITE);
        repeatPasswordField.setFont(new Font("Segoe UI", Font.BOLD, 18));
        repeatPasswordField.setColumns(10);
        // Save and cancel each take half of a 258-pixel row at y 256, at x 14 and x 143; their
        // icons come from applySaveIcons and applyExitIcons.
        JButton saveButton = new JButton();
        saveButton.setBounds(14, 256, 129, 74);
        saveButton.setBorderPainted(false);
        saveButton.setContentAreaFilled(false);
        saveButton.setFocusPainted(false);
        saveButton.setRolloverEnabled(true);
        JButton cancelButton = new JButton();
        // Cancel returns to the start and login panels and shows the last entry of
        // Main.accountPanel.buttons; that list must not be empty, or get(size - 1) throws
        // IndexOutOfBoundsException.
        cancelButton.addActionListener(e -> {
            this.setVisible(false);
            Main.startPanel.setVisible(true);
            Main.settingsPanel.setVisible(false);
            Main.loginPanel.setVisible(true);
            Main.accountPanel.buttons.get(Main.accountPanel.buttons.size() - 1).setVisible(true);
        });
        cancelButton.setBounds(143, 256, 129, 74);
        cancelButton.setBorderPainted(false);
        cancelButton.setContentAreaFilled(false);
        cancelButton.setFocusPainted(false);
        cancelButton.setRolloverEnabled(true);
        applySaveIcons(saveButton);
        applyExitIcons(cancelButton);
        // The box's own text is cleared, and authInfoLabel placed beside it acts as its visible
        // caption.
        strongAuthBox = new RememberCheckBox("Усил авторизация");
        strongAuthBox.setBounds(13, 204, 26, 22);
        strongAuthBox.setText("");
        strongAuthBox.setSelected(true);
        titleLabel = new JLabel("", SwingConstants.CENTER);
        titleLabel.setBounds(0, 30, 286, 24);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setText("Смена Пароля");
        JLabel authInfoLabel = new JLabel("<html><u>Усиленная авторизация</u></html>", SwingConstants.CENTER);
        authInfoLabel.setBounds(43, 204, 200, 25);
        authInfoLabel.setFont(new Font("Arial", Font.BOLD, 16));
        authInfoLabel.setForeground(Color.LIGHT_GRAY);
        authInfoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Hovering swaps the underlined HTML text for plain orange text, and leaving restores the
        // underlined gray version.
        authInfoLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                authInfoLabel.setText("Усиленная авторизация");
                authInfoLabel.setForeground(Color.ORANGE);
            }
            public void mouseExited(MouseEvent e) {
                authInfoLabel.setText("<html><u>Усиленная авторизация</u></html>");
                authInfoLabel.setForeground(Color.LIGHT_GRAY);
            }
            public void mouseClicked(MouseEvent e) {
                // Only left clicks open the page through Browser.open; other mouse buttons are
                // ignored.
                if (e.getButton() != MouseEvent.BUTTON1) return;
                Browser.open("https://vk.com");
            }
        });
        // Built the same way as repeatPasswordField, with an identical length and character
        // filter.
        newPasswordField = new PasswordTextField(2, 20, 2, new Color(90, 90, 90), new Color(255, 125, 23), "Новый пароль...");
        if (!java.beans.Beans.isDesignTime()) {
            ((javax.swing.text.AbstractDocument) newPasswordField.getDocument()).setDocumentFilter(
                    new javax.swing.text.DocumentFilter() {
                        private final int maxLength = 16;
                        private final String allowedPattern = "^[a-zA-Z0-9_-]*$";
                        @Override
                        public void insertString(FilterBypass fb, int offset, String str, javax.swing.text.AttributeSet attr) throws BadLocationException {
                            if (str == null) return;
                            if (fb.getDocument().getLength() + str.length() <= maxLength &&
                                    str.matches(allowedPattern)) {
                                super.insertString(fb, offset, str, attr);
                            }
                        }
                        @Override
                        public void replace(FilterBypass fb, int offset, int length, String str, javax.swing.text.AttributeSet attr) throws BadLocationException {
                            if (str == null) return;
                            if (fb.getDocument().getLength() + str.length() - length <= maxLength &&
                                    str.matches(allowedPattern)) {
                                super.replace(fb, offset, length, str, attr);
                            }
                        }
                    }
            );
        }
        newPasswordField.setBounds(13, 80, 260, 44);
        newPasswordField.setForeground(Color.WHITE);
        newPasswordField.setFont(new Font("Segoe UI", Font.BOLD, 18));
        newPasswordField.setColumns(10);
        newPasswordField.setCaretColor(Color.WHITE);
        newPasswordField.setBackground(new Color(30, 30, 32, 200));
        // Shared target for MessageBox messages on this panel; it sits at y 10, above the title at
        // y 30.
        messageLabel = new JLabel();
        messageLabel.setBounds(0, 10, 286, 24);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(new Font("Arial", Font.BOLD, 16));
        add(newPasswordField);
        add(saveButton);
        add(cancelButton);
        add(strongAuthBox);
        add(authInfoLabel);
        add(repeatPasswordField);
        add(messageLabel);
        add(titleLabel);
        // Checks run in order: both fields filled, repeat field at least 4 characters, fields
        // equal. A 3-character pair is therefore reported as too short even when it matches, and a
        // mismatch is reported only after the length check passes.
        saveButton.addActionListener(e -> {
            if (!repeatPasswordField.getText().isEmpty() && !newPasswordField.getText().isEmpty()) {
                if (repeatPasswordField.getText().length() < 4) {
                    MessageBox.show(messageLabel, "Длина пароля меньше 4 символов!", Color.YELLOW);
                    return;
                }
                if (!repeatPasswordField.getText().equals(newPasswordField.getText())) {
                    MessageBox.show(messageLabel, "Пароли не совпадают!", Color.YELLOW);
                    return;
                }
                try {
                    // The stored value must be a 64-character hash; anything else, including null,
                    // ends the handler without any message.
                    final String passwordHash = AccountStore.getPassword(Main.selectedItem);
                    if (passwordHash == null || passwordHash.length() != 64)
                        return;
                    String deviceId = DeviceIdProvider.getDeviceId();
                    // Replies are matched in the order below: the fixed words first, then any
                    // reply containing the ban marker, then the empty reply, and only then the
                    // colon-separated data.
                    String location = ServerApi.requestLocation(Main.selectedItem, passwordHash, deviceId, "");
                    if (location.equals("Bad login")) {
                        MessageBox.show(messageLabel, "Неверный логин или пароль!", Color.YELLOW);
                        return;
                    }
                    if (location.equals("novalid")) {
                        MessageBox.show(messageLabel, "Сессия устарела", Color.YELLOW);
                        // A stale session removes the selected account through Main.accountPanel
                        // before returning.
                        Main.accountPanel.removeAccount(Main.selectedItem);
                        return;
                    }
                    // Both "auth" and "noauth" switch to Main.chatPanel without installing a
                    // submitListener; "noauth" also clears the code field and shows its error on
                    // chatPanel's status label.
                    if (location.equals("auth")) {
                        Main.loginPanel.setVisible(false);
                        Main.chatPanel.setVisible(true);
                        return;
                    }
                    if (location.equals("noauth")) {
                        Main.loginPanel.setVisible(false);
                        Main.chatPanel.setVisible(true);
                        Main.chatPanel.codeField.setText("");
                        MessageBox.show(Main.chatPanel.statusLabel, "Не верный код", Color.YELLOW);
                        return;
                    }
                    if (location.indexOf("*Ban*") != -1) {
                        MessageBox.show(messageLabel, "Акаунт забанен", Color.YELLOW);
                        return;
                    }
                    // An empty reply means the site did not answer.
                    if (location.equals("")) {
                        MessageBox.show(messageLabel, "Нет соеденения с сайтом...", Color.YELLOW);
                        return;
                    }
                    // Parts are split on ':'. Part 0 is decrypted with AppConfig.cryptKey and,
                    // when longer than 32 characters, loses its first 32 characters before being
                    // printed; the result is used only for that output.
                    String[] responseParts = location.split(":");
                    String decrypted = Crypto.decrypt(responseParts[0], AppConfig.cryptKey);
                    if (decrypted != null && decrypted.length() > 32) {
                        decrypted = decrypted.substring(32);
                    }
                    System.out.println(decrypted);
                    // At least eight parts are needed because index 7 is read; shorter replies end
                    // the handler silently.
                    if (responseParts.length <= 7) {
                        return;
                    }
                    // "1" means the change must be confirmed with a code first
                    if (!"1".equals(responseParts[7])) {
                        // authData joins the hash, device id and code with "---", here with the
                        // code 000000, giving <hash>---<device>---000000. Part 1 of the reply is
                        // passed on as encryptedData, and this panel is the view that receives the
                        // outcome.
                        sendPasswordChange(passwordHash + "---" + deviceId + "---000000", newPasswordField.getText(), strongAuthBox.isSelected() ? "1" : "0", responseParts[1], this);
                    } else {
                        // This panel is hidden and chatPanel is shown. The submit listener runs
                        // later, so the code is read from chatPanel.codeField at submit time, not
                        // now.
                        setVisible(false);
                        Main.chatPanel.codeField.setText("");
                        Main.chatPanel.submitListener = new Continuation() {
                            public void proceed() {
                                // Results go to Main.chatPanel as the view, so errors show on its
                                // label, while success hides it and brings this panel back.
                                sendPasswordChange(
                                        passwordHash + "---" + deviceId + "---" + (Main.chatPanel.codeField.getText() != null ? Main.chatPanel.codeField.getText() : "000000"),
                                        newPasswordField.getText(),
                                        strongAuthBox.isSelected() ? "1" : "0", responseParts[1], Main.chatPanel);
                            }
                            // Reports Main.passwordChangePanel as the view that owns this
                            // continuation.
                            public LoginView getView() {
                                return Main.passwordChangePanel;
                            }
                        };
                        Main.chatPanel.setVisible(true);
                    }
                } catch (Exception ex) {
                    // Any exception in the lookup ends in the generic error message on this panel.
                    // That includes a null reply from requestLocation reaching equals.
                    ex.printStackTrace();
                    MessageBox.show(messageLabel, "Ошибка обратитесь к администрации", Color.YELLOW);
                }
            } else {
                MessageBox.show(messageLabel, "Поля для пароля пустые!", Color.YELLOW);
            }
        });
    }

    /**
     * Sends the change through ServerApi.sendAuthData for Main.selectedItem and reports the
     * outcome on view. A reply such as "chp:ok:X" stores X via AccountStore.saveAccount, hides
     * view, shows this panel, clears both fields and reports success on this panel's own label.
     * Other replies map to a wrong-code message, a refused strong authorization message or a
     * generic error, all shown on view's label.
     */
    public void sendPasswordChange(String authData, String newPassword, String authCode, String encryptedData, LoginView view)
    {
        try {
            String response = ServerApi.sendAuthData(Main.selectedItem, authData, newPassword, authCode, encryptedData);
            if (response.startsWith("chp:ok")) {
                String[] parts = response.split(":");
                // The length test guards the parts[2] read: a reply of exactly "chp:ok" splits
                // into two parts and reaches the return with no message.
                if (parts != null && parts.length > 2) {
                    String newData = parts[2];
                    AccountStore.saveAccount(Main.selectedItem, newData);
                    // view.hidePanel runs before setVisible(true), so when view is this panel it
                    // is hidden and then shown again.
                    view.hidePanel();
                    setVisible(true);
                    newPasswordField.setText("");
                    repeatPasswordField.setText("");
                    MessageBox.show(getMessageLabel(), "Пароль успешно изменен", Color.YELLOW);
                }
                return;
            }
            if (response.equals("noauth")) {
                MessageBox.show(view.getMessageLabel(), "Не верный код", Color.YELLOW);
            } else if (response.equals("faillocation")) {
                MessageBox.show(view.getMessageLabel(), "Усиленная Авторизация Запрещено", Color.YELLOW);
            } else {
                MessageBox.show(view.getMessageLabel(), "Ошибка обратитесь к администрации", Color.YELLOW);
            }
        } catch (Exception ex) {
            // Exceptions are printed and reported as the generic error on view's label; this
            // includes a null response reaching startsWith.
            ex.printStackTrace();
            MessageBox.show(view.getMessageLabel(), "Ошибка обратитесь к администрации", Color.YELLOW);
        }
    }
    
    /**
     * Loads normal, hover and pressed icons for the save button from the classpath, each scaled to
     * the button size; a missing resource leaves that state without an icon.
     */
    private void applySaveIcons(JButton button)
    {
        // 129x74 matches the button bounds set in the constructor.
        final int width = 129;
        final int height = 74;
        URL url = PasswordChangePanel.class.getResource("/img/btn_save1.png");
        if (url != null) {
            Image img = (new ImageIcon(url)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setIcon(new ImageIcon(img));
        }
        URL hoverUrl = PasswordChangePanel.class.getResource("/img/btn_save1_hover.png");
        if (hoverUrl != null) {
            Image img = (new ImageIcon(hoverUrl)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setRolloverIcon(new ImageIcon(img));
        }
        URL pressUrl = PasswordChangePanel.class.getResource("/img/btn_save1_press.png");
        if (pressUrl != null) {
            Image img = (new ImageIcon(pressUrl)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setPressedIcon(new ImageIcon(img));
        }
    }
    
    /**
     * Same scheme as applySaveIcons, but with the exit images, sized for the 129x74 cancel button.
     */
    private void applyExitIcons(JButton button)
    {
        final int width = 129;
        final int height = 74;
        URL url = PasswordChangePanel.class.getResource("/img/btn_exit.png");
        if (url != null) {
            Image img = (new ImageIcon(url)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setIcon(new ImageIcon(img));
        }
        URL hoverUrl = PasswordChangePanel.class.getResource("/img/btn_exit_hover.png");
        if (hoverUrl != null) {
            Image img = (new ImageIcon(hoverUrl)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setRolloverIcon(new ImageIcon(img));
        }
        URL pressUrl = PasswordChangePanel.class.getResource("/img/btn_exit_press.png");
        if (pressUrl != null) {
            Image img = (new ImageIcon(pressUrl)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
            button.setPressedIcon(new ImageIcon(img));
        }
    }
    
    @Override
    public void refresh()
    {
        // Adds the current login to the title; it must be called after Main.selectedItem changes.
        titleLabel.setText("Смена Пароля " + Main.selectedItem);
    }

    /**
     * Label that sendPasswordChange and MessageBox use when this panel is the reporting view.
     */
    @Override
    public JLabel getMessageLabel()
    {
        return messageLabel;
    }

    /**
     * Called through the LoginView interface by sendPasswordChange once a change succeeds.
     */
    @Override
    public void hidePanel()
    {
        setVisible(false);
    }

    /**
     * Showing and hiding need no extra work here.
     */
    @Override
    public void onShow()
    {
    }

    @Override
    public void onHide()
    {
    }
}
