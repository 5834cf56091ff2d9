package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoginFormTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
        });
    }

    /** Types text into the field; returns the message the form shows for it ("" for none). */
    static String type(JTextComponent field, String text) {
        JLabel message = Main.loginPanel.getMessageLabel();
        // The message is cleared first, so text left from an earlier call is not read as this
        // one's.
        run(() -> message.setText(""));
        run(() -> field.setText(text));
        // An empty pass on the event thread lets anything the field queued run before the message
        // is read.
        edt(() -> null);
        return edt(message::getText);
    }

    @Test
    void fieldsKeepToLatinLettersDigitsUnderscoreAndDashUpTo16() {
        JTextComponent login = Main.loginPanel.getLoginField();
        assertEquals("Поменяйте Раскладку", type(login, "игрок"));
        assertEquals("Поменяйте Раскладку", type(login, "ab c"));
        // Seventeen letters is one more than the limit of 16.
        assertEquals("Поменяйте Раскладку", type(login, "abcdefghijklmnopq"));
        // Refused text leaves the field empty.
        assertEquals("", edt(login::getText));
        assertEquals("", type(login, "Player_name-1234"));
        assertEquals("Player_name-1234", edt(login::getText));
        JTextComponent password = Main.loginPanel.getPasswordField();
        assertEquals("Не допустимые символы", type(password, "pass word"));
        assertEquals("", edt(password::getText));
    }

    @Test
    void emptyFieldsAndAMissingAccountAreRefused() {
        run(() -> Main.loginPanel.getLoginField().setText(""));
        Harness.logIn();
        Harness.awaitText(Main.loginPanel.getMessageLabel(), "Логин или пароль пустые!");
        // Waits until the glass pane is gone, so the next click reaches the form.
        Harness.await(() -> !Main.glassPane.isVisible(), "the glass pane to go");

        // With no saved accounts, the change-password link only shows a message and the panel
        // stays hidden.
        Harness.click(Main.loginPanel.changePasswordLabel);
        Harness.awaitText(Main.loginPanel.getMessageLabel(), "Отсутствуют Аккаунты!");
        assertEquals(false, edt(Main.passwordChangePanel::isVisible));
    }
}
