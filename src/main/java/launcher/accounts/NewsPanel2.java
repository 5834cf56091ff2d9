/*
 * Builds a hidden, fixed-position news card with an orange heading on top and a read-only,
 * word-wrapped text area inside a borderless, transparent scroll pane that fills the rest. The
 * announcement text is set once in the constructor. The panel starts invisible, so other code must
 * call setVisible(true) to show it.
 */
package launcher.accounts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import launcher.Refreshable;

public class NewsPanel2 extends RoundedPanel implements Refreshable {
    public NewsPanel2(){
        super(20, 2, new Color(30, 30, 30, 180), new Color(90,90,90));
        // Absolute bounds only hold while the parent has no layout manager. The 14-pixel side
        // borders leave 234 of the 262 pixels for content.
        setBounds(570, 102, 262, 330);
        setOpaque(false);
        setVisible(false);
        setBorder(BorderFactory.createEmptyBorder(4, 14, 14, 14));

        setLayout(new BorderLayout());

        JLabel titleLabel = new JLabel("НОВОСТИ", JLabel.CENTER);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 16));
        titleLabel.setForeground(new Color(254, 123, 27));
        titleLabel.setPreferredSize(new Dimension(216, 30));
        add(titleLabel, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane();
        add(scrollPane, BorderLayout.CENTER);

        // The scroll pane and its viewport must both be non-opaque, otherwise the viewport paints
        // a solid background over the translucent rounded panel.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With horizontal scrolling off and line wrap on, long text wraps to the visible width and
        // only grows downward.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        textArea.setForeground(Color.LIGHT_GRAY);
        textArea.setFont(new Font("Segoe UI", Font.PLAIN, 14));

        String text = "Уважаемые игроки! Мы обновили наш лаунчер! Теперь вы можете сохранять несколько профилей (логин и пароль) прямо в приложении, что значительно ускорит смену аккаунтов. Также вы сможете получать все последние новости игрового мира прямо в лаунчере.";

        textArea.setText(text);
        scrollPane.setViewportView(textArea);
    }
    /**
     * The text is fixed in the constructor, so refreshing has nothing to update.
     */
    @Override
    public void refresh() {

    }
}
