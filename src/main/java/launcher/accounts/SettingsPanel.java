package launcher.accounts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import launcher.AppConfig;
import launcher.Logger;
import launcher.Main;
import launcher.Refreshable;

/**
 * The right column: a page from the site and, in the memory section, the memory setting.
 * refresh() shows the page at primary, or at secondary when primary cannot be read.
 */
public class SettingsPanel extends RoundedPanel implements Refreshable
{
    public String primary;
    public String secondary;
    public JLabel memoryLabel;
    public JSlider memoryField;
    private final JEditorPane page;
    // Only the page of the latest refresh is shown.
    private volatile int requests;

    public SettingsPanel()
    {
        super(20, 2, new Color(30, 30, 30, 180), new Color(90, 90, 90));
        setBounds(570, 102, 262, 330);
        setVisible(false);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout());

        page = new JEditorPane("text/html", "");
        page.setEditable(false);
        page.setOpaque(false);
        // Lets the HTML use the component's font and colour where the page sets none.
        page.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        page.setForeground(Color.LIGHT_GRAY);
        page.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        JScrollPane scrollPane = new JScrollPane(page);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUI(new ThinScrollBarUI());
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(12, 12));
        add(scrollPane, BorderLayout.CENTER);

        memoryLabel = new JLabel("", SwingConstants.CENTER);
        memoryLabel.setFont(new Font("Arial", Font.BOLD, 14));
        memoryLabel.setForeground(Color.WHITE);
        memoryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // An empty saved choice falls back to the default; the value must parse as an integer.
        String memory = Main.state.memory.isEmpty() ? Main.state.defaultMemory : Main.state.memory;
        // The range is 512 to 8192 MB when bitness() is 64, and 512 to 1536 otherwise; the start
        // value must lie within it.
        memoryField = new JSlider(512, AppConfig.bitness() == 64 ? 8192 : 1536, Integer.parseInt(memory));
        memoryField.setMajorTickSpacing(256);
        // Ticks count from the minimum, so values snap to 512, 768, 1024 and so on.
        memoryField.setSnapToTicks(true);
        memoryField.setOpaque(false);
        memoryField.setPreferredSize(new Dimension(242, 30));
        memoryField.setUI(new ImageSliderUI(memoryField, solid(new Color(60, 60, 60)), solid(new Color(255, 114, 0)), null));
        memoryField.addChangeListener(e -> {
            memoryLabel.setText("Память для игры: " + memoryField.getValue() + " МБ");
            // Saves only once dragging ends; the label updates on every step.
            if (!memoryField.getValueIsAdjusting()) {
                Main.state.memory = String.valueOf(memoryField.getValue());
                Main.state.save();
            }
        });
        memoryLabel.setText("Память для игры: " + memoryField.getValue() + " МБ");
        memoryLabel.setVisible(false);
        memoryField.setVisible(false);
        JPanel memoryPanel = new JPanel();
        memoryPanel.setLayout(new BoxLayout(memoryPanel, BoxLayout.Y_AXIS));
        memoryPanel.setOpaque(false);
        memoryPanel.add(memoryLabel);
        memoryPanel.add(memoryField);
        add(memoryPanel, BorderLayout.SOUTH);
    }

    private static BufferedImage solid(Color color)
    {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, color.getRGB());
        return image;
    }

    @Override
    public void refresh()
    {
        String first = primary;
        String second = secondary;
        // Numbered before the early return, so a refresh with no URLs still keeps any page that is
        // still loading from being shown.
        int request = ++requests;
        if (first == null && second == null) {
            return;
        }
        // Loads off the event thread so that a slow site does not freeze the window.
        new Thread(() -> {
            String html = load(first);
            if (html == null) {
                html = load(second);
            }
            // Shown when neither page can be read.
            String shown = html != null ? html : "Нет соеденения с сайтом...";
            SwingUtilities.invokeLater(() -> {
                // A page from an older request is dropped.
                if (request == requests) {
                    page.setText(shown);
                    // Scrolls the new page to its top.
                    page.setCaretPosition(0);
                }
            });
        }).start();
    }

    private static String load(String url)
    {
        // A null URL gives null, so refresh goes on to the next one.
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = new URL(url).openConnection();
            // Each waits at most 10 seconds, to connect and then per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.error("Страница " + url + ": " + e.getMessage());
            return null;
        }
    }
}
