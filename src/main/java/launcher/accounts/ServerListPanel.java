/*
 * Shows the servers from Main.state.servers that are online and of type 2 as a scrollable column
 * of rounded buttons, and keeps Main.state.selectedServer in step with clicks. buildServerButtons
 * creates the buttons, stores each one's index into Main.state.servers on the button itself, and
 * collects them in the buttons list that every click listener walks to clear the previous choice.
 * The chosen button is marked by disabling it, which also switches its painted colors, and the
 * list scrolls it into view after layout. A click also refreshes Main.newsPanel and
 * Main.settingsPanel, passing the selected server's startUrl to the latter.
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import launcher.Main;
import launcher.Refreshable;
import launcher.ServerEntry;

public class ServerListPanel extends RoundedPanel implements Refreshable
{
    /**
     * Filled by buildServerButtons and read by every click listener; list order is button order,
     * not the server index.
     */
    private final List<JButton> buttons = new ArrayList<>();
    
    public ServerListPanel()
    {
        super(20, 2, new Color(30, 30, 30, 180), new Color(90, 90, 90));
        setVisible(false);
        setBounds(21, 102, 248, 330);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout());
        JLabel titleLabel = new JLabel("Сервера", SwingConstants.CENTER);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 16));
        titleLabel.setForeground(new Color(254, 123, 27));
        // The title reserves 30 pixels at the top; the scroll pane added by buildServerButtons
        // fills the rest.
        titleLabel.setPreferredSize(new Dimension(216, 30));
        add(titleLabel, BorderLayout.NORTH);
    }

    /**
     * Adds a new scroll pane with buttons on every call and never clears the buttons list, so it
     * is meant to be called once. Each button keeps its index into Main.state.servers, not
     * its position in this list.
     */
    public void buildServerButtons()
    {
        final JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        listPanel.setOpaque(false);
        // Rows are 53 pixels high with a 6-pixel gap, so one row pitch is 59 pixels, used both for
        // wheel steps and for the initial scroll.
        final int buttonHeight = 53;
        final int buttonWidth = 214;
        final int padding = 6;
        final Color FONT_COLOR = new Color(240, 240, 245);

        for (int idx = 0; idx < Main.state.servers.size(); ++idx) {
            final ServerEntry server = Main.state.servers.get(idx);
            // Servers that are offline or of another type get no button, so button positions and
            // server indices can differ.
            if (!server.online || server.type != 2) continue;
            String path = server.online ? "/img/server_on.png" : "/img/server_off.png";
            URL url = ServerListPanel.class.getResource(path);
            Image iconImage = (url != null ? new ImageIcon(url) : new ImageIcon("src/img/player.png"))
                    .getImage().getScaledInstance(18, 18, Image.SCALE_SMOOTH);
            ImageIcon icon = new ImageIcon(iconImage);
            Color BACKGROUND_COLOR = new Color(30, 30, 30);
            Color BACKGROUND_COLOR_HOVER = new Color(50, 50, 50);
            Color BACKGROUND_COLOR_SELECTED = new Color(76, 47, 25);
            Color BORDER_COLOR = new Color(60, 60, 60);
            Color BORDER_COLOR_SELECTED = new Color(255, 114, 0);
            String html = "<html><div style='width: 120px; text-align: center;'>" + server.name + "<br>"
                    + server.players + "/" + server.maxPlayers + "</div></html>";
            final JButton button = new JButton(html, icon) {
                // Enabled means unselected and is drawn with the current background and a gray
                // border. Disabled means selected and is drawn with the fixed selected fill and an
                // orange border. The 2-pixel border is inset by 1 pixel so it is not clipped at
                // the edges.
                protected void paintComponent(Graphics g) {
                    // Turning off content-area filling keeps the default rectangular fill from
                    // covering the rounded shape.
                    setContentAreaFilled(false);
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    if (isEnabled()) {
                        g2.setColor(getBackground());
                        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2.setColor(BORDER_COLOR);
                    } else {
                        g2.setColor(BACKGROUND_COLOR_SELECTED);
                        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2.setColor(BORDER_COLOR_SELECTED);
                    }
                    g2.setStroke(new BasicStroke(2));
                    g2.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 15, 15);
                    g2.dispose();
                    if (isEnabled()) {
                        g.setColor(FONT_COLOR);
                    } else {
                        g.setColor(BORDER_COLOR_SELECTED);
                    }
                    // Text and icon are drawn by super.paintComponent on top of the rounded shape.
                    super.paintComponent(g);
                }
            };
            // The server index is stored on the button so the listener maps clicks back to
            // Main.state even with filtered gaps.
            button.putClientProperty("index", idx);
            button.addActionListener(e -> {
                JComponent source = (JComponent) e.getSource();
                Object idxObj = source.getClientProperty("index");
                if (idxObj != null) {
                    // The stored Integer is unboxed into selectedServer before updateSelection and
                    // the panel refreshes.
                    Main.state.selectedServer = (int) idxObj;
                    Main.state.updateSelection();
                    Main.newsPanel.refresh();
                    if (Main.state.getSelected() != null) {
                        Main.settingsPanel.primary = Main.state.getSelected().startUrl;
                    }
                    Main.settingsPanel.refresh();
                    System.out.println("Вы нажали на сервер: " + server.name + " " + Main.state.selectedServer);
                }
                // Every button is reset before the clicked one is disabled, so at most one is
                // marked selected. A disabled button fires no action, so clicking the current
                // choice does nothing.
                for (JButton b : buttons) {
                    b.setEnabled(true);
                    b.setBackground(BACKGROUND_COLOR);
                }
                button.setEnabled(false);
                button.setBackground(BACKGROUND_COLOR_SELECTED);
            });
            button.addMouseListener(new MouseAdapter() {
                // Hover colors apply only to enabled buttons, so the selected one keeps its fill.
                public void mouseEntered(MouseEvent evt) {
                    if (button.isEnabled()) {
                        button.setBackground(BACKGROUND_COLOR_HOVER);
                    }
                }
                public void mouseExited(MouseEvent evt) {
                    if (button.isEnabled()) {
                        button.setBackground(BACKGROUND_COLOR);
                    }
                }
            });
            button.setBackground(BACKGROUND_COLOR);
            button.setForeground(FONT_COLOR);
            button.setDisabledIcon(icon);
            button.setFocusPainted(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            button.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
            button.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
            button.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
            button.setAlignmentX(Component.CENTER_ALIGNMENT);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            listPanel.add(button);
            buttons.add(button);
            listPanel.add(Box.createRigidArea(new Dimension(0, padding)));
        }
        JScrollPane sp = new JScrollPane(listPanel);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setOpaque(false);
        sp.getViewport().setOpaque(false);
        sp.setBorder(null);
        // Default wheel scrolling is turned off so that only the listener below moves the view.
        sp.setWheelScrollingEnabled(false);
        JScrollBar vertical = sp.getVerticalScrollBar();
        vertical.setOpaque(false);
        vertical.setBorder(null);
        vertical.setPreferredSize(new Dimension(12, 12));
        vertical.setUI(new ThinScrollBarUI());
        // One wheel notch scrolls by one button row
        sp.addMouseWheelListener(e -> {
            int notches = e.getWheelRotation();
            // For example, two notches down from 0 give 2 * 59 = 118. Negative results clamp to 0,
            // and the scroll bar's model caps values beyond its range.
            int newValue = vertical.getValue() + notches * (buttonHeight + padding);
            if (newValue < 0) newValue = 0;
            vertical.setValue(newValue);
        });
        add(sp, BorderLayout.CENTER);
        // If the selected server has no button, the first button is marked instead. selectedServer
        // in Main.state itself is not changed.
        int selectedButtonIndex = 0;
        // For example, with buttons for servers 1 and 3 and selectedServer 3, the loop finds
        // position 1.
        for (int i = 0; i < buttons.size(); i++) {
            Object idxObj = buttons.get(i).getClientProperty("index");
            if ((int) idxObj == Main.state.selectedServer) {
                selectedButtonIndex = i;
                break;
            }
        }
        final int selectedIndex = selectedButtonIndex;
        // With no buttons, position 0 fails this test and nothing is marked.
        if (selectedIndex >= 0 && selectedIndex < buttons.size()) {
            JButton selectedButton = buttons.get(selectedIndex);
            selectedButton.setEnabled(false);
            selectedButton.setBackground(new Color(76, 47, 25));
            // Deferred to the event queue so the scroll bar has its range once the list is laid
            // out. Position 1 scrolls to 59, clamped to the maximum minus the visible amount and
            // to 0.
            SwingUtilities.invokeLater(() -> {
                JScrollBar scrollBar = sp.getVerticalScrollBar();
                int yPosition = selectedIndex * (buttonHeight + padding);
                int maxScroll = scrollBar.getMaximum() - scrollBar.getVisibleAmount();
                if (yPosition > maxScroll) {
                    yPosition = maxScroll;
                }
                if (yPosition < 0) {
                    yPosition = 0;
                }
                scrollBar.setValue(yPosition);
            });
        }
    }
    
    /**
     * Does nothing; button labels and player counts are not updated here.
     */
    @Override
    public void refresh()
    {
    }
}
