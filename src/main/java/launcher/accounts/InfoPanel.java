/*
 * Builds a hidden, absolutely positioned panel that tells the user the account is banned. A
 * rounded panel holds a title, a heading and an HTML text that lists possible reasons and points
 * to support. Below it, an image-only button opens the ban list page and then ends the program.
 * Nothing in the class changes the text after construction. The three labels are public fields
 * that callers can change, and refresh does nothing.
 */
package launcher.accounts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import launcher.Browser;
import launcher.Refreshable;

public class InfoPanel extends JPanel implements Refreshable {

    public JLabel titleLabel;
    public JLabel detailLabel;
    public JLabel reasonLabel;

    /**
     * The button reads this field when it is clicked, so a value assigned after construction is
     * the one opened.
     */
    public String banlistUrl = "https://mcserver.example/?page=banlist";

    public InfoPanel() {
        setVisible(false);
        setBounds(186, 102, 480, 330);
        setOpaque(false);
        setLayout(null);

        JButton supportButton = new JButton();
        supportButton.setBounds(108, 256, 258, 74);
        supportButton.setBorderPainted(false);
        supportButton.setContentAreaFilled(false);
        supportButton.setFocusPainted(false);
        supportButton.setRolloverEnabled(true);
        supportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Browser.open(banlistUrl);
                // The program exits as soon as Browser.open returns, so this button is a way out
                // of the launcher, not a way back to login.
                System.exit(0);
            }
        });

        JPanel blurPanel = new RoundedPanel(20, 2, new Color(35, 35, 35, 180), new Color(70, 70, 70));
        
        // Marked non-opaque so that Swing also paints whatever lies behind the rounded panel.
        blurPanel.setOpaque(false);
        blurPanel.setBounds(0, 16, 480, 232);
        // The rounded panel spans y 16 to 248 and the button starts at y 256, so the two never
        // overlap.
        add(supportButton);
        add(blurPanel);

        titleLabel = new JLabel("", SwingConstants.CENTER);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setPreferredSize(new Dimension(480, 30));
        titleLabel.setText("Бан Аккаунта");
        blurPanel.add(titleLabel, BorderLayout.NORTH);

        reasonLabel = new JLabel("", SwingConstants.CENTER);
        reasonLabel.setPreferredSize(new Dimension(480, 30)); 
        reasonLabel.setFont(new Font("Arial", Font.BOLD, 18));
        reasonLabel.setForeground(Color.BLUE);
        reasonLabel.setText("Возможные причины Бана");
        blurPanel.add(reasonLabel, BorderLayout.NORTH);

        detailLabel = new JLabel("", SwingConstants.CENTER);
        detailLabel.setPreferredSize(new Dimension(480, 130)); 
        detailLabel.setFont(new Font("Arial", Font.BOLD, 14));
        // Swing renders this as HTML because it starts with the html tag. The br tags set the line
        // breaks, and the inner divs give the red reasons and the white support hint.
        detailLabel.setText(
                "<html><div style='text-align: center; width: 100%;'>" +
                        "<div style='color: #FF3333;'>Возможные причины Бана:<br>" +
                        "1. Установлено Стороннее ПО.<br>" +
                        "2. Вас забанил Администратор.<br>" +
                        "3. Модернизированный клиент.</div>" +
                        "<br><div style='color: white;'>Если это произошло по другой причине,<br> обратитесь в службу поддержки.</div>" +
                        "</div></html>"
        );
        blurPanel.add(detailLabel, BorderLayout.NORTH);

        applySupportIcons(supportButton);
    }

    /**
     * Loads the normal, hover and pressed images, each scaled to the button's 258 by 74 bounds. A
     * missing resource only leaves that state without its image, and the button has no text to
     * fall back on.
     */
    private void applySupportIcons(JButton button) {
        int buttonWidth = 258;
        int buttonHeight = 74;
        
        URL supportIconUrl = InfoPanel.class.getResource("/img/btn_support.png");
        if (supportIconUrl != null) {
            Image supportImg = new ImageIcon(supportIconUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            button.setIcon(new ImageIcon(supportImg));
        }
        URL supportHoverUrl = InfoPanel.class.getResource("/img/btn_support_hover.png");
        if (supportHoverUrl != null) {
            Image supportHoverImg = new ImageIcon(supportHoverUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            button.setRolloverIcon(new ImageIcon(supportHoverImg));
        }
        URL supportPressUrl = InfoPanel.class.getResource("/img/btn_support_press.png");
        if (supportPressUrl != null) {
            Image supportPressImg = new ImageIcon(supportPressUrl).getImage()
                    .getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
            button.setPressedIcon(new ImageIcon(supportPressImg));
        }
    }

    @Override
    public void refresh() {
    }
}
