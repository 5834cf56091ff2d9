/*
 * Builds the left-hand settings menu, with one rounded button carrying an icon and a label for
 * each entry of settingsIcons, stacked in a scroll pane whose wheel moves by whole button rows.
 * Clicking a button stores its position in selectedIndex and calls refresh. refresh re-enables
 * every button, shows or hides the memory controls and menuPanel in Main, reloads
 * Main.settingsPanel for that section while this menu is visible, and then disables the chosen
 * button so it paints as selected. The positions in the static buttons list and in settingsIcons
 * must line up, because both indexOf and get rely on them.
 */
package launcher.accounts;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import launcher.AppConfig;
import launcher.LoginView;
import launcher.Main;
import launcher.Refreshable;

public class SettingsMenu extends RoundedPanel implements LoginView, Refreshable {

    /**
     * Static, so all instances share it. Positions in this list are the selectedIndex values that
     * refresh reads.
     */
    public static List<JButton> buttons = new ArrayList<>();

    /**
     * LinkedHashMap keeps insertion order, which fixes the button order and so the indices refresh
     * tests: index 1 shows the memory controls and index 2 shows menuPanel. Values are image names
     * resolved as /img/<name>.png.
     */
    public static Map<String, String> settingsIcons = new LinkedHashMap<String, String>() {
        {
            put("Общие Настройки", "settings_0");
            put("Настройки Паняти", "settings_1");
            put("Настройки Графики", "settings_2");
            put("Уведомление", "settings_3");
            put("Удалить клиент", "settings_4");
        }
    };

    /**
     * Starts at 0, matching the first button that the constructor disables.
     */
    public int selectedIndex;

    public SettingsMenu() {

        super(20, 2, new Color(30, 30, 30, 180), new Color(90,90,90));
        setVisible(false);
        setBounds(21, 102, 248, 330);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        setLayout(new BorderLayout());

        JLabel settings = new JLabel("МЕНЮ", JLabel.CENTER);
        settings.setFont(new Font("Arial", Font.BOLD, 16));
        settings.setForeground(new Color(254, 123, 27));
        settings.setPreferredSize(new Dimension(216, 30));
        add(settings, BorderLayout.NORTH);


        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        panel.setOpaque(false);

        int buttonHeight = 53;
        int buttonWidth = 214;
        int spacing = 6;
        // The first option starts disabled, which the custom painter draws as the selected state.
        boolean isFirstOption = true;
        Color textColor = new Color(240, 240, 245);

        for (Map.Entry<String, String> entry : settingsIcons.entrySet()) {
            String name = entry.getKey();
            String iconName = entry.getValue();

            URL iconURL = Main.class.getResource("/img/" + iconName + ".png");
            if (iconURL == null) {
                iconURL = Main.class.getResource("/img/settings_0.png"); // запасная иконка
            }

            ImageIcon rawIcon = iconURL != null ? new ImageIcon(iconURL) : new ImageIcon("src/img/settings_0.png");
            // Scaled to 38x38 so the icon fits inside the 53-pixel-high button.
            Image scaled = rawIcon.getImage().getScaledInstance(38, 38, Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(scaled);
            Color normalColor = new Color(30, 30, 30);
            Color hoverColor = new Color(50, 50, 50);

            Color clickedColor = new Color(76, 47, 25);
            Color borderColor = new Color(60,60,60);
            Color selectedBorderColor = new Color(255,114,0);
            // The background is painted before super.paintComponent, which then draws the icon and
            // text on top because content-area filling is off. Enabled buttons use their current
            // background, which hover changes, with a grey border. The disabled, selected button
            // gets the brown fill and the orange border.
            JButton button = new JButton(name, icon) {
                @Override
                protected void paintComponent(Graphics g) {
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    if (isEnabled()) {
                        g2d.setColor(getBackground());
                        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2d.setColor(borderColor);
                    } else {
                        g2d.setColor(clickedColor);
                        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2d.setColor(selectedBorderColor);
                    }
                    g2d.setStroke(new BasicStroke(2));
                    g2d.drawRoundRect(1, 1, getWidth()-2, getHeight()-2, 15, 15);
                    g2d.dispose();

                    if (isEnabled()) {
                        g.setColor(textColor);
                    } else {
                        g.setColor(selectedBorderColor);
                    }

                    super.paintComponent(g);
                }
            };
            if (isFirstOption) {
                button.setEnabled(false);
                isFirstOption = false;
            }

            // indexOf gives the clicked button's position in the shared list, which equals its
            // entry position in settingsIcons.
            button.addActionListener(e -> {
                System.out.println("Вы нажали на настройки: " + iconName);
                selectedIndex = buttons.indexOf(button);
                refresh();
            });

            // Hover only recolours enabled buttons, so the selected button keeps its brown fill.
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    if (button.isEnabled()) {
                        button.setBackground(hoverColor);
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    if (button.isEnabled()) {
                        button.setBackground(normalColor);
                    }
                }
            });

            // Turned off so the look-and-feel does not paint its own rectangle over the rounded
            // shape.
            button.setContentAreaFilled(false);
            button.setBackground(normalColor);
            button.setForeground(textColor);
            // Without this, Swing would show a greyed copy of the icon on the selected, disabled
            // button.
            button.setDisabledIcon(icon);
            button.setFocusPainted(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            // Fixing preferred, minimum and maximum size stops BoxLayout from stretching the
            // buttons to the panel width.
            button.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
            button.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
            button.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
            button.setAlignmentX(Component.CENTER_ALIGNMENT);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.setIconTextGap(10);

            panel.add(button);
            buttons.add(button);
            panel.add(Box.createRigidArea(new Dimension(0, spacing)));
        }

        // Скроллбар
        JScrollPane pane = new JScrollPane(panel);



        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        pane.setBorder(null);

        // Default wheel scrolling is disabled so the listener below can move by exactly one row.
        pane.setWheelScrollingEnabled(false);
        pane.addMouseWheelListener(new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                JScrollBar vertical = pane.getVerticalScrollBar();
                // One notch moves 53 + 6 = 59 pixels. For example, value 0 with rotation 2 becomes
                // 118. Negative results are clamped to 0 here, and JScrollBar clamps values above
                // its maximum.
                int step = buttonHeight + spacing;
                int newValue = vertical.getValue() + e.getWheelRotation() * step;
                if (newValue < 0) newValue = 0;
                vertical.setValue(newValue);
            }
        });

        add(pane, BorderLayout.CENTER);

    }

    @Override
    public void refresh() {
        // Every button gets the normal enabled look first, and the selected one is marked again at
        // the end.
        for (JButton button : buttons) {
            button.setEnabled(true);
            button.setBackground(new Color(30, 30, 30));
        }
        if (selectedIndex == 1) {
            Main.settingsPanel.memoryLabel.setVisible(true);
            Main.settingsPanel.memoryField.setVisible(true);
        } else {
            Main.settingsPanel.memoryLabel.setVisible(false);
            Main.settingsPanel.memoryField.setVisible(false);
        }

        if(selectedIndex == 2){
            Main.menuPanel.setVisible(true);
        } else {
            Main.menuPanel.setVisible(false);
        }

        // The settings panel briefly gets the section page (offset by 2 into DEFAULT_URLS) to
        // refresh, then primary is reset to DEFAULT_URLS[2].
        if(this.isVisible()){
            // For example, selectedIndex 1 loads DEFAULT_URLS[3]. For the first entry, primary is
            // DEFAULT_URLS[2] both before and after the refresh.
            Main.settingsPanel.primary = AppConfig.DEFAULT_URLS[selectedIndex + 2];
            Main.settingsPanel.refresh();
            Main.settingsPanel.setVisible(true);
            Main.settingsPanel.primary = AppConfig.DEFAULT_URLS[2];
        }
        // This runs last so the loop above does not re-enable the selected button. Disabling it
        // both paints it as selected and blocks clicking it again.
        buttons.get(selectedIndex).setEnabled(false);
        buttons.get(selectedIndex).setBackground(new Color(76, 47, 25));

    }

    @Override
    public JLabel getMessageLabel() {
        // This view has no message label, so callers get null.
        return null;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReset() {

    }
}
