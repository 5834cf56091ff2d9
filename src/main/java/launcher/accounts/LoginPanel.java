/*
 * Builds the login form: login and password fields limited by document filters, a remember box, a
 * link to the password change screen, an image button and a label for messages. Pressing the
 * button, or Enter in the password field, shows the glass pane overlay, sets authInProgress and
 * runs attemptLogin on a new thread, and finishLogin then clears the flag and hides the overlay.
 * attemptLogin sends the credentials through ServerApi.requestLocation and branches on the reply
 * text: error replies put a message in the given view's label, "auth" moves the user to the chat
 * panel's code entry, and any other reply is split on colons to fill Main.state before the news,
 * server list and settings panels are shown. Most of the screen switching goes through static
 * fields of Main, so this panel depends on those panels already existing.
 */
package launcher.accounts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import launcher.AccountStore;
import launcher.AppConfig;
import launcher.Continuation;
import launcher.Crypto;
import launcher.DeviceIdProvider;
import launcher.FileOps;
import launcher.LoginView;
import launcher.Main;
import launcher.MessageBox;
import launcher.PasswordTextField;
import launcher.PlaceholderTextField;
import launcher.Refreshable;
import launcher.RememberCheckBox;
import launcher.ServerApi;
import launcher.StatusPanel;
import launcher.StatusWorker;

/**
 * Serves as its own LoginView so attemptLogin can report into this panel's label, while the code
 * prompt passes the chat panel as the view instead.
 */
public class LoginPanel extends JPanel implements LoginView, Refreshable {
    public PlaceholderTextField loginField;
    public PasswordTextField passwordField;
    private JLabel messageLabel;
    public RememberCheckBox rememberBox;
    public JLabel changePasswordLabel;
    /**
     * Stops a second login thread from starting while one runs; it is volatile because the event
     * thread sets it and the worker thread clears it in finishLogin.
     */
    private volatile boolean authInProgress;

    // Сброс флага авторизации и скрытие GlassPane
    private void finishLogin(boolean refreshUi) {
        authInProgress = false;
        // The flag is cleared at once on the calling thread, but the overlay and repaint are
        // queued to the event thread because this runs from a worker thread's finally block.
        SwingUtilities.invokeLater(() -> {
            Main.glassPane.setVisible(false);
            if (refreshUi) {
                Main.backgroundPanel.revalidate();
                Main.backgroundPanel.repaint();
            }
        });
    }

    public LoginPanel() {
        setLocation(280, 102);


        setBounds(282, 102, 286, 330);
        setOpaque(false);
        setVisible(false);
        Color placeholderColor = new Color(90, 90, 90); // серый текст
        Color textColor = new Color(255, 125, 23);

        loginField = new PlaceholderTextField(2, 20, 2, placeholderColor, textColor, "Введите логин...");
        // The filter is only installed outside a GUI builder's design mode, so the form can still
        // be previewed there.
        if (!java.beans.Beans.isDesignTime()) {
            ((javax.swing.text.AbstractDocument) loginField.getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter() {
                private final int maxLength = 16;
                private final String allowedPattern = "^[a-zA-Z0-9_-]*$";

                @Override
                public void insertString(FilterBypass fb, int offset, String string, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
                    if (string == null) return;
                    // The limit applies to the whole document after the insert. For example, a
                    // 14-character login plus a pasted 3-character string gives 17, which is over
                    // 16, so the whole paste is dropped rather than cut short.
                    int newLength = fb.getDocument().getLength() + string.length();
                    // The pattern is tested only against the inserted text. Any character other
                    // than ASCII letters, digits, underscore or hyphen, such as Cyrillic typed in
                    // the wrong layout, rejects the insert and shows a yellow warning.
                    if (newLength > maxLength || !string.matches(allowedPattern)) {
                        MessageBox.show(messageLabel, "Поменяйте Раскладку", Color.YELLOW);
                        return;
                    }
                    super.insertString(fb, offset, string, attr);
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
                    if (text == null) return;
                    // On replace, the length being overwritten is subtracted. For example,
                    // selecting 4 characters of a 16-character login and typing one leaves 13,
                    // which passes.
                    int newLength = fb.getDocument().getLength() + text.length() - length;
                    if (newLength > maxLength || !text.matches(allowedPattern)) {
                        MessageBox.show(messageLabel, "Поменяйте Раскладку", Color.YELLOW);
                        return;
                    }
                    super.replace(fb, offset, length, text, attrs);
                }
            });
        }
        loginField.setBounds(13, 80, 260, 44);
        loginField.setBackground(new Color(30, 30, 32, 200));
        loginField.setForeground(Color.WHITE);
        loginField.setCaretColor(Color.WHITE);
        loginField.setFont(new Font("Segoe UI", Font.BOLD, 18));
        loginField.setColumns(10);


        passwordField = new PasswordTextField(2, 20, 2, placeholderColor, textColor, "Введите пароль...");
        if (!java.beans.Beans.isDesignTime()) {
            ((javax.swing.text.AbstractDocument) passwordField.getDocument()).setDocumentFilter(new javax.swing.text.DocumentFilter() {
                private final int maxLength = 16;
                private final String allowedPattern = "^[a-zA-Z0-9_-]*$"; // только латиница, цифры и спецсимволы

                @Override
                public void insertString(FilterBypass fb, int offset, String string, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
                    if (string == null) return;
                    int newLength = fb.getDocument().getLength() + string.length();
                    if (newLength > maxLength || !string.matches(allowedPattern)) {
                        MessageBox.show(messageLabel, "Не допустимые символы", Color.YELLOW);
                        return;
                    }
                    super.insertString(fb, offset, string, attr);
                }

                @Override
                public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
                    if (text == null) return;
                    int newLength = fb.getDocument().getLength() + text.length() - length;
                    if (newLength > maxLength || !text.matches(allowedPattern)) {
                        MessageBox.show(messageLabel, "Не допустимые символы", Color.YELLOW);
                        return;
                    }
                    super.replace(fb, offset, length, text, attrs);
                }
            });
        }
        passwordField.setBounds(13, 140, 260, 44);
        passwordField.setBackground(new Color(30, 30, 32, 200));
        passwordField.setForeground(Color.WHITE);
        passwordField.setCaretColor(Color.WHITE);
        passwordField.setFont(new Font("Segoe UI", Font.BOLD, 18));
        passwordField.setColumns(10);

        messageLabel = new JLabel();
        messageLabel.setBounds(0, 10, 286, 24);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(new Font("Arial", Font.BOLD, 16));

        // These sizes are shared by the button bounds and by the icon scaling below, so each image
        // fills the button exactly.
        int loginButtonWidth = 258;
        int loginButtonHeight = 74;
        JButton authButton = new JButton();
        authButton.setBounds(14, 256, loginButtonWidth, loginButtonHeight);

        // Border, fill and focus painting are turned off, so the button's look comes only from the
        // three icons loaded at the end of the constructor.
        authButton.setBorderPainted(false);
        authButton.setContentAreaFilled(false);
        authButton.setFocusPainted(false);
        authButton.setRolloverEnabled(true);

        authButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A click while a login thread is running is ignored. Both the check and the set
                // happen here on the event thread.
                if (authInProgress) {
                    return;
                }
                Main.glassPane.statusLabel.setText("Авторизация...");
                Main.glassPane.setVisible(true);
                authInProgress = true;
                // The network call runs off the event thread. The finally block makes sure the
                // flag and overlay are reset even if attemptLogin throws.
                new Thread(() -> {
                    try {
                        attemptLogin(LoginPanel.this);
                    } finally {
                        finishLogin(true);
                    }
                }).start();
            }
        });
        loginField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter in the login field only moves focus to the password field. Enter in the
                // password field starts a login, the same way the button does.
                passwordField.requestFocusInWindow();
            }
        });
        passwordField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (authInProgress) {
                    return;
                }
                Main.glassPane.statusLabel.setText("Авторизация...");
                Main.glassPane.setVisible(true);
                authInProgress = true;
                new Thread(() -> {
                    try {
                        attemptLogin(LoginPanel.this);
                    } finally {
                        finishLogin(true);
                    }
                }).start();
            }
        });

        rememberBox = new RememberCheckBox("Запомнить пароль");
        rememberBox.setBounds(13, 190, 164, 22);
        // The box is ticked by default, so a device id is sent with a login unless the user
        // unticks it.
        rememberBox.setSelected(true);
        JLabel headerLabel = new JLabel("New label", JLabel.CENTER);
        headerLabel.setBounds(0, 30, 286, 24);
        headerLabel.setFont(new Font("Arial", Font.BOLD, 18));
        headerLabel.setForeground(Color.WHITE);
        headerLabel.setText("Авторизация");

        changePasswordLabel = new JLabel("<html><u>Сменить пароль</u></html>", JLabel.CENTER);
        changePasswordLabel.setBounds(13, 218, 260, 24);
        changePasswordLabel.setFont(new Font("Arial", Font.BOLD, 16));
        changePasswordLabel.setForeground(Color.LIGHT_GRAY);
        changePasswordLabel.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        changePasswordLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
                // On hover the HTML underline is dropped by setting plain text, and leaving the
                // link restores it.
                changePasswordLabel.setText("Сменить пароль");
                changePasswordLabel.setForeground(Color.ORANGE);
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                changePasswordLabel.setText("<html><u>Сменить пароль</u></html>");
                changePasswordLabel.setForeground(Color.LIGHT_GRAY);
            }

            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
                    // The panel switches to the password change screen only when Main.recentItems
                    // has more than one entry; otherwise a warning appears in this panel's label.
                    if (Main.recentItems.size() > 1) {
                        System.out.println("Переход к смене пароля...");
                        setVisible(false);
                        Main.startPanel.setVisible(false);
                        // The first two default URLs become the settings panel's primary and
                        // secondary pages, and then refresh is called.
                        Main.settingsPanel.primary = AppConfig.DEFAULT_URLS[0];
                        Main.settingsPanel.secondary = AppConfig.DEFAULT_URLS[1];
                        Main.settingsPanel.refresh();
                        Main.settingsPanel.setVisible(true);
                        Main.passwordChangePanel.setVisible(true);
                        // Hides the account panel's last button while the password change panel is
                        // open.
                        Main.accountPanel.buttons.get(Main.accountPanel.buttons.size() - 1).setVisible(false);
                    } else {
                        MessageBox.show(messageLabel, "Отсутствуют Аккаунты!", Color.YELLOW);
                    }
                }
            }
        });

        // If an image resource is missing, that button state simply has no icon and the
        // constructor carries on.
        URL loginIcon = Main.class.getResource("/img/btn_login.png");
        if (loginIcon != null) {
            Image scaled = new ImageIcon(loginIcon).getImage().getScaledInstance(loginButtonWidth, loginButtonHeight, Image.SCALE_SMOOTH);
            authButton.setIcon(new ImageIcon(scaled));
        }
        URL loginHoverIcon = Main.class.getResource("/img/btn_login_hover.png");
        if (loginHoverIcon != null) {
            Image scaled = new ImageIcon(loginHoverIcon).getImage().getScaledInstance(loginButtonWidth, loginButtonHeight, Image.SCALE_SMOOTH);
            authButton.setRolloverIcon(new ImageIcon(scaled));
        }
        URL loginPressIcon = Main.class.getResource("/img/btn_login_press.png");
        if (loginPressIcon != null) {
            Image scaled = new ImageIcon(loginPressIcon).getImage().getScaledInstance(loginButtonWidth, loginButtonHeight, Image.SCALE_SMOOTH);
            authButton.setPressedIcon(new ImageIcon(scaled));
        }

        setLayout(null);
        add(rememberBox);
        add(loginField);
        add(passwordField);
        add(authButton);
        add(messageLabel);
        add(changePasswordLabel);
        add(headerLabel);
    }

    public PlaceholderTextField getLoginField() {
        return loginField;
    }

    public PasswordTextField getPasswordField() {
        return passwordField;
    }

    /**
     * There is nothing to reload here; the method exists only because the class implements
     * Refreshable.
     */
    @Override
    public void refresh() {
    }

    /**
     * Runs on a worker thread, started either from this panel or from the chat panel's code
     * continuation. Every message goes to listener's label, so errors show up on whichever view
     * started the attempt.
     */
    public void attemptLogin(final LoginView listener)
    {
        // This array is overwritten with '0' on both the success path and the exception path once
        // the request is done.
        char[] passwordChars = passwordField.getPassword();
        Main.selectedItem = loginField.getText().trim();
        // The saved value is looked up under the trimmed login that is in the field right now.
        String savedPassword = AccountStore.getPassword(Main.selectedItem);
        // The login goes ahead when the login is non-empty and either a password was typed or a
        // saved value exactly 64 characters long exists. For example, an empty password field with
        // such a saved value still sends a request.
        if (!Main.selectedItem.isEmpty() && (passwordChars.length != 0 || (savedPassword != null && savedPassword.length() == 64)))
        {
            try
            {
                String passwordToSend;
                // A saved value of 64 characters takes the place of whatever was typed into the
                // password field.
                if (savedPassword != null && savedPassword.length() == 64) {
                    passwordToSend = savedPassword;
                } else {
                    passwordToSend = new String(passwordChars);
                }
                // The device id is sent when the box is ticked or when the saved value is being
                // used; otherwise an empty string is sent in its place.
                boolean keepSession = rememberBox.isSelected() || (savedPassword != null && savedPassword.length() == 64);
                String deviceIdToSend = keepSession ? DeviceIdProvider.getDeviceId() : "";
                // The chat panel's code field goes with every request. On a first attempt it has
                // normally been cleared by an earlier branch or is empty.
                String responseText = ServerApi.requestLocation(Main.selectedItem, passwordToSend, deviceIdToSend, Main.chatPanel.codeField.getText());

                // Each reply is matched as an exact string, except the ban marker, which is found
                // anywhere. Anything that matches none of them is treated as a success payload.
                if (responseText.equals("Bad login"))
                {
                    MessageBox.show(listener.getMessageLabel(), "Неверный логин или пароль!", Color.YELLOW);
                    return;
                }
                else if (responseText.equals("novalid"))
                {
                    // The account is removed from the store and added to the account panel again
                    // under the same login, and the login field is refilled so the user can type
                    // the password again.
                    String currentItem = Main.selectedItem;
                    AccountStore.removeAccount(Main.selectedItem);
                    Main.accountPanel.addAccount(currentItem);
                    Main.loginPanel.getLoginField().setText(currentItem);
                    MessageBox.show(listener.getMessageLabel(), "Сессия устарела", Color.YELLOW);
                    return;
                }
                else if (responseText.equals("auth"))
                {
                    Main.loginPanel.setVisible(false);
                    Main.chatPanel.codeField.setText("");

                    // When the user submits the code, the chat panel is hidden and attemptLogin
                    // runs again with the chat panel as the view, so its errors appear there. It
                    // uses the same flag and overlay guard as the button.
                    Main.chatPanel.submitListener = new Continuation()
                    {
                        @Override
                        public void proceed()
                        {
                            Main.chatPanel.setVisible(false);
                            if (authInProgress) {
                                return;
                            }
                            Main.glassPane.statusLabel.setText("Авторизация...");
                            Main.glassPane.setVisible(true);
                            authInProgress = true;
                            new Thread(() -> {
                                try {
                                    Main.loginPanel.attemptLogin(Main.chatPanel);
                                } finally {
                                    finishLogin(true);
                                }
                            }).start();
                        }

                        @Override
                        public LoginView getView()
                        {
                            return Main.loginPanel;
                        }
                    };

                    // This branch returns without running the panel switch at the end. The
                    // caller's finally block then hides the overlay while the code prompt stays
                    // open.
                    Main.chatPanel.setVisible(true);
                    Main.chatPanel.codeField.requestFocusInWindow();
                    return;
                }
                else if (responseText.equals("noauth"))
                {
                    // A rejected code reopens the chat panel with an empty field and shows the
                    // warning on the current listener.
                    Main.loginPanel.setVisible(false);
                    Main.chatPanel.setVisible(true);
                    Main.chatPanel.codeField.requestFocusInWindow();
                    Main.chatPanel.codeField.setText("");
                    MessageBox.show(listener.getMessageLabel(), "Не верный код", Color.YELLOW);
                    return;
                }
                else if (responseText.indexOf("*Ban*") != -1)
                {
                    // Drops the first five characters of the reply and shows the ban's end in local
                    // time. This assumes the marker is at the start, even though indexOf matches it
                    // anywhere.
                    Main.showMessage(StatusWorker.banEnd(responseText.substring(5)));
                    System.out.println("бан! в базе аккаунтов");
                    return;
                }
                else if (responseText.equals(""))
                {
                    // An empty reply gets a fatal-error message through showMessageLater instead
                    // of the listener's label.
                    Main.showMessageLater("Фатальная ошибка!");
                    return;
                }
                else
                {
                    // The fields are separated by colons: index 0 is the encrypted key, 1 the user
                    // name, 2 the token, 3 the uuid, 5 a remember flag and 6 a value to store;
                    // index 4 is not read here. A reply with fewer than four fields throws inside
                    // the try and ends in the generic error message.
                    String[] metaInfo = responseText.split(":");
                    String decryptedKey = Crypto.decrypt(metaInfo[0], AppConfig.cryptKey);
                    Main.state.userName = metaInfo[1];
                    Main.state.token = metaInfo[2];
                    Main.state.uuid = metaInfo[3];

                    if (Main.state.deviceKey == null || Main.state.deviceKey.isEmpty())
                    {
                        // This is used only when no device key is set yet. The decrypted key from
                        // index 32 onward is passed to StatusPanel.toToken, but only if more than
                        // 7 characters remain. Decrypted text shorter than 32 characters throws
                        // and goes to the catch block.
                        String tokenHash = decryptedKey.substring(32);
                        if (tokenHash != null && tokenHash.length() > 7)
                        {
                            Main.state.deviceKey = StatusPanel.toToken(tokenHash);
                        }
                    }
                    // If reading key "999" gives back "999" itself, the device key is looked up
                    // instead. Otherwise the value read becomes the device key with its first
                    // character replaced by '9'.
                    String deviceToken = FileOps.readValue("999");
                    if (deviceToken.equals("999"))
                    {
                        String storedValue = FileOps.readValue(Main.state.deviceKey);
                        // When the value read equals the key that was passed in, its first
                        // character is swapped for '9'. For example, "abc123" becomes "9bc123".
                        if (storedValue.equals(Main.state.deviceKey))
                        {
                            Main.state.deviceKey = "9" + storedValue.substring(1);
                        }
                        Main.state.reset();
                    }
                    else
                    {
                        Main.state.deviceKey = "9" + deviceToken.substring(1);
                    }

                    // The remember flag is changed only when field 5 is present and non-empty. "1"
                    // gives true and any other text gives false.
                    if (metaInfo.length > 5 && !metaInfo[5].isEmpty())
                    {
                        Main.state.remember = metaInfo[5].equals("1");
                    }

                    // Сохраняем пароль
                    if (metaInfo.length > 6 && !metaInfo[6].isEmpty())
                    {
                        // Field 6 is stored as the account's saved value. If it is 64 characters
                        // long, a later login sends it in place of a typed password.
                        String authResultHex = metaInfo[6];
                        AccountStore.saveAccount(Main.selectedItem, authResultHex);
                        System.out.println("Сохранил пароль!");
                    }

                    
                    // The server list is fetched only after the state fields are filled in, and
                    // the server buttons are then rebuilt from it.
                    Main.state.servers = ServerApi.fetchServerList();
                    Main.serverListPanel.buildServerButtons();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                MessageBox.show(listener.getMessageLabel(), "Ошибка обратитесь к администрации", Color.YELLOW);
                Arrays.fill(passwordChars, '0');
                return;
            }

            // Only the success branch gets this far, because every other reply branch returns
            // inside the try.
            Arrays.fill(passwordChars, '0');
            setVisible(false);
            Main.startPanel.setVisible(false);
            Main.accountPanel.setVisible(false);
            
            Main.newsPanel.refresh();
            Main.newsPanel.setVisible(true);
            Main.serverListPanel.setVisible(true);
            // Without a valid selection the page shown before stays.
            if (Main.state.getSelected() != null) {
                Main.settingsPanel.primary = Main.state.getSelected().startUrl;
            }
            Main.settingsPanel.refresh();
            Main.settingsPanel.setVisible(true);
        }
        else
        {
            // Reached when the login is empty, or when no password was typed and there is no
            // usable saved value.
            MessageBox.show(listener.getMessageLabel(), "Логин или пароль пустые!", Color.YELLOW);
            System.out.println("Логин или пароль пустые!");
        }
    }
    @Override
    public JLabel getMessageLabel() {
        return messageLabel;
    }

    @Override
    public void hidePanel() {
        setVisible(false);
    }

    /**
     * These LoginView callbacks have no work to do for this panel.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onClose() {
    }
}
