package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The tests share one launcher and run in this order: each starts from the view the one before
 * left, and the third test relies on the second having cancelled back to the login view.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PasswordChangeTest {
    /**
     * Both lists are found once in start. Fields 0 and 1 are the new password and its repeat.
     * Button 0 saves and button 1 cancels.
     */
    static List<PasswordTextField> fields;
    static List<JButton> buttons;

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
            Harness.saveToken("coder", "secret2", "482913");
            Harness.saveToken("player", "secret1", "");
        });
        // a remembered login, which keeps the device key, then the login view as after a restart
        Harness.logIn();
        Harness.await(() -> Main.serverListPanel.isVisible(), "the server list");
        run(() -> {
            Main.hideAllPanels();
            new GameLauncher(Main.mainFrame).run();
        });
        fields = edt(() -> Harness.find(Main.passwordChangePanel, PasswordTextField.class));
        buttons = edt(() -> Harness.find(Main.passwordChangePanel, JButton.class));
    }

    static void open() {
        Harness.click(Main.loginPanel.changePasswordLabel);
        Harness.await(() -> Main.passwordChangePanel.isVisible() && !Main.loginPanel.isVisible(), "the password-change view");
    }

    /** Types both fields and saves; returns the message the view then shows. */
    static String save(String password, String repeat, String expected) {
        // Clearing the label first keeps awaitText from matching a message left by the previous
        // save, such as the same text shown twice in a row.
        run(() -> Main.passwordChangePanel.getMessageLabel().setText(""));
        run(() -> fields.get(0).setText(password));
        run(() -> fields.get(1).setText(repeat));
        run(buttons.get(0)::doClick);
        Harness.awaitText(Main.passwordChangePanel.getMessageLabel(), expected);
        return expected;
    }

    @Test
    @Order(1)
    void theViewChecksItsFieldsAndCancelBringsTheLoginViewBack() {
        open();
        Harness.awaitPage("Новый пароль: от 4 до 16");
        save("", "", "Поля для пароля пустые!");
        save("ab", "ab", "Длина пароля меньше 4 символов!");
        save("abcd", "abce", "Пароли не совпадают!");
        // The field is cleared first, so the empty result shows that the Cyrillic text was refused
        // as typed, not kept from before.
        run(() -> fields.get(0).setText(""));
        run(() -> fields.get(0).setText("пароль"));
        assertEquals("", edt(fields.get(0)::getText));

        run(buttons.get(1)::doClick);
        assertTrue(edt(() -> Main.loginPanel.isVisible() && Main.startPanel.isVisible() && Main.accountPanel.isVisible()));
        assertFalse(edt(() -> Main.passwordChangePanel.isVisible() || Main.settingsPanel.isVisible()));
        // After a cancel, the last account-panel button has to be shown again.
        assertTrue(edt(() -> Main.accountPanel.buttons.get(Main.accountPanel.buttons.size() - 1).isVisible()));
    }

    @Test
    @Order(2)
    void aNewPasswordIsSavedWithItsNewToken() {
        String token = AccountStore.getPassword("player");
        open();
        save("newpass1", "newpass1", "Пароль успешно изменен");
        assertNotEquals(token, AccountStore.getPassword("player"));
        // 64 characters is the length the site's login uses to tell a token from a password.
        assertEquals(64, AccountStore.getPassword("player").length());
        // The old password must now be refused. A good login reply carries the nick between
        // colons.
        assertEquals("Bad login", ServerApi.requestLocation("player", "secret1", "", ""));
        assertTrue(ServerApi.requestLocation("player", "newpass1", "", "").contains(":player:"));
        run(buttons.get(1)::doClick);
    }

    @Test
    @Order(3)
    void aUserWhoNeedsACodeConfirmsTheChangeInTheCodeView() {
        String token = AccountStore.getPassword("coder");
        // The second account button must select coder. The check below guards the index.
        Harness.click(edt(() -> Main.accountPanel.buttons.get(1)));
        assertEquals("coder", Main.selectedItem);
        open();
        run(() -> fields.get(0).setText("codepass1"));
        run(() -> fields.get(1).setText("codepass1"));
        run(buttons.get(0)::doClick);
        Harness.await(() -> Main.chatPanel.isVisible() && !Main.passwordChangePanel.isVisible(), "the code view");

        JButton submit = edt(() -> Harness.find(Main.chatPanel, JButton.class).get(0));
        // A wrong code keeps the code view open with its wrong-code status. Only the right code
        // ends the change, and the success message then appears in the password view.
        run(() -> Main.chatPanel.codeField.setText("000000"));
        run(submit::doClick);
        Harness.awaitText(Main.chatPanel.statusLabel, "Не верный код");
        run(() -> Main.chatPanel.codeField.setText("482913"));
        run(submit::doClick);
        Harness.awaitText(Main.passwordChangePanel.getMessageLabel(), "Пароль успешно изменен");
        assertFalse(edt(Main.chatPanel::isVisible));
        assertNotEquals(token, AccountStore.getPassword("coder"));
    }
}
