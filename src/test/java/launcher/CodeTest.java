package launcher;

import static launcher.Harness.edt;
import static launcher.Harness.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CodeTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start(() -> {
        });
    }

    @Test
    void aUserWhoNeedsACodeGetsTheCodeViewAndLogsInWithTheRightCode() {
        // The site asks this login for a code, so the login stops at the code view.
        run(() -> Main.loginPanel.getLoginField().setText("coder"));
        run(() -> Main.loginPanel.getPasswordField().setText("secret2"));
        Harness.logIn();
        Harness.await(() -> Main.chatPanel.isVisible() && !Main.loginPanel.isVisible(), "the code view");

        run(() -> Main.chatPanel.codeField.setText("12ab"));
        run(() -> Main.chatPanel.codeField.setText("1234567"));
        // The field refuses letters and a seventh digit, so both texts are rejected and it stays
        // empty.
        assertEquals("", edt(Main.chatPanel.codeField::getText), "digits only, at most 6");

        // The first button in the code view submits.
        JButton submit = edt(() -> Harness.find(Main.chatPanel, JButton.class).get(0));
        run(() -> Main.chatPanel.codeField.setText("111111"));
        run(submit::doClick);
        // A wrong code shows the message, then brings the code view back with the field cleared
        // for another try.
        Harness.awaitText(Main.chatPanel.statusLabel, "Не верный код");
        Harness.await(() -> Main.chatPanel.isVisible() && Main.chatPanel.codeField.getText().isEmpty(), "the code view again");

        // Only the right code leads on to the server list.
        run(() -> Main.chatPanel.codeField.setText("482913"));
        run(submit::doClick);
        Harness.await(() -> Main.serverListPanel.isVisible(), "the server list");
        assertFalse(edt(Main.chatPanel::isVisible));
    }
}
