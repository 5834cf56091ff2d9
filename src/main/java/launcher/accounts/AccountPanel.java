/*
 * Builds the account-switching side panel: one rounded button per saved name, then a trailing
 * "Новый Игрок" entry, stacked in a scroll pane that scrolls one row per wheel notch. The
 * constructor loads the saved names into Main.recentItems, which is shared state: buttons are
 * built in its order, the drag handler reorders it together with the panel's children, and
 * removeAccount shrinks it. Clicking a button, removing an account or calling addAccount all go
 * through selectAccount, which rewrites the login panel's fields and Main.selectedItem according
 * to the stored password. The single disabled button marks the current account and is painted in
 * the highlight colours.
 */
package launcher.accounts;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import launcher.AccountRules;
import launcher.AccountStore;
import launcher.Main;
import launcher.MessageBox;
import launcher.Refreshable;

public class AccountPanel extends RoundedPanel implements Refreshable {
    /**
     * Holds the buttons in the order they were built. Dragging moves components in the panel and
     * names in Main.recentItems but leaves this list's order unchanged. removeAccount treats
     * element 0 as the account to select next.
     */
    public List<JButton> buttons = new ArrayList<>();
    public AccountPanel() {
        super(20, 2, new Color(30, 30, 30, 180), new Color(90,90,90));


        String title = "ПРОФИЛЬ";
        int itemHeight = 53;
        int itemWidth = 214;
        int gap = 6;
        Color activedBtn = new Color(76, 47, 25);
        Color background = new Color(30, 30, 30);
        Color hoverBackground = new Color(50, 50, 50);
        Color textColor = new Color(240, 240, 245);

        setBounds(21, 102, 248, 330);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        setLayout(new BorderLayout());

        JLabel headerLabel = new JLabel(title, SwingConstants.CENTER);
        headerLabel.setFont(new Font("Arial", Font.BOLD, 16));
        headerLabel.setForeground(new Color(254, 123, 27));
        headerLabel.setPreferredSize(new Dimension(216, 30));
        add(headerLabel, BorderLayout.NORTH);

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        listPanel.setOpaque(false);
        // The trailing "Новый Игрок" entry is appended after the stored names, so it is always the
        // last element; the close-button rule below and the drag clamping both rely on that
        // position.
        Main.recentItems = AccountStore.getUserList();
        Main.recentItems.addLast("Новый Игрок");

        // A size above 1 means at least one stored name exists besides the trailing entry. The
        // first stored name is preselected, matching the button that is disabled at index 0 below.
        if (Main.recentItems.size() > 1) {
            Main.loginPanel.rememberBox.setVisible(false);
            Main.selectedItem =  Main.recentItems.get(0);
            String passwordFromMap = AccountStore.getPassword(Main.selectedItem);

            if (Main.loginPanel != null && Main.loginPanel.getLoginField() != null) {
                Main.loginPanel.getLoginField().setText(Main.selectedItem);
                // A password of any length other than 64 is shown in the password field. A
                // password of exactly 64 characters is not put in the field, and both login fields
                // are disabled instead.
                if(passwordFromMap == null || passwordFromMap.length() != 64)
                    Main.loginPanel.getPasswordField().setText(passwordFromMap);
                else {
                    Main.loginPanel.getPasswordField().setEnabled(false);
                    Main.loginPanel.getLoginField().setEnabled(false);
                }
            }
        } else {
            Main.loginPanel.rememberBox.setVisible(true);
        }

        // A single handler instance is shared by every button. It is registered after the click
        // listener, and the click listener depends on that order.
        DragReorderHandler dragHandler = new DragReorderHandler(listPanel);
        for (int i = 0; i < Main.recentItems.size(); i++) {
            final String name = Main.recentItems.get(i);

            Color finalBackground = background;
            Color finalHoverBackground = hoverBackground;
            Color finalActivedBtn = activedBtn;
            Color finalBorderColor = new Color(60, 60, 60);
            // The avatar is looked up on the classpath as /img/<name>.png and falls back to
            // player.png. If neither resource exists, the image is loaded from a path relative to
            // the working directory.
            URL imgURL = Main.class.getResource("/img/" + name + ".png");
            if (imgURL == null)
                imgURL = Main.class.getResource("/img/player.png"); // Скин по умолчанию
            ImageIcon icon;

            if (imgURL != null) {
                icon = new ImageIcon(imgURL);
            } else {
                icon = new ImageIcon("src/img/player.png");
            }

            // Every avatar is scaled to 38x38 pixels, whatever its source size.
            Image scaledImage = icon.getImage().getScaledInstance(38, 38, Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledImage);

            int buttonWidth = itemWidth;
            int buttonHeight = itemHeight;

            // Enabled buttons are filled with their current background, which the hover listener
            // swaps, and get a grey border. The disabled (selected) button is filled with the
            // highlight colour and gets an orange border and orange text. Content-area filling is
            // switched off so that super.paintComponent only draws the icon and text over the
            // rounded shape.
            JButton btn = new JButton(name, icon) {
                @Override
                protected void paintComponent(Graphics g) {
                    setContentAreaFilled(false);
                    Graphics2D g2 = (Graphics2D) g.create();

                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    if(isEnabled()) {
                        g2.setColor(getBackground());
                        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2.setColor(finalBorderColor);
                    }
                    else {
                        g2.setColor(finalActivedBtn);
                        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
                        g2.setColor(new Color(255, 114, 0));
                    }
                    g2.setStroke(new BasicStroke(2));
                    // The 2-pixel stroke is drawn inset by 1 with width and height reduced by 2,
                    // so the whole line stays inside the component bounds.
                    g2.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 15, 15);
                    g2.dispose();

                    if(isEnabled()) g.setColor(textColor);
                    else g.setColor(new Color(255, 114, 0));
                    super.paintComponent(g);
                }
            };
            // A null layout lets the close button be placed by hand in componentResized instead of
            // being arranged with the icon and text.
            btn.setLayout(null);

            int closeSize = 24;
            int closeHeight = 24;
            JButton removeBtn = new JButton();
            removeBtn.setBorderPainted(false);
            removeBtn.setContentAreaFilled(false);
            removeBtn.setFocusPainted(false);

            // Нормальное состояние
            URL normalIconURL = Main.class.getResource("/img/btn_close.png");
            if (normalIconURL != null) {
                ImageIcon normalIcon = new ImageIcon(normalIconURL);
                Image scaledNormal = normalIcon.getImage().getScaledInstance(closeSize, closeHeight, Image.SCALE_SMOOTH);
                removeBtn.setIcon(new ImageIcon(scaledNormal));
            }


            URL hoverIconURL = Main.class.getResource("/img/btn_close_hover.png");
            if (hoverIconURL != null) {
                ImageIcon hoverIcon = new ImageIcon(hoverIconURL);
                Image scaledHover = hoverIcon.getImage().getScaledInstance(closeSize, closeHeight, Image.SCALE_SMOOTH);
                removeBtn.setRolloverIcon(new ImageIcon(scaledHover));
            }

            // Включаем обработку ховера
            removeBtn.setRolloverEnabled(true);

            btn.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    // The close button is kept 5 pixels from the right edge and centred
                    // vertically. For example, on a 214x53 button: x = 214 - 24 - 5 = 185, and y =
                    // (53 - 24) / 2 = 14 with integer division.
                    int x = btn.getWidth() - closeSize - 5;
                    int y = (btn.getHeight() - closeHeight) / 2;
                    removeBtn.setBounds(x, y, closeSize, closeHeight);
                }
            });

            removeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // While the password change panel is visible, clicks on accounts and close buttons are
                    // ignored.
                    if(Main.passwordChangePanel.isVisible()) return;
                    // The trailing entry can never be removed. For other names,
                    // AccountRules.isRemovable makes the final decision, and Main.refreshPanels
                    // runs either way.
                    if (!name.equals("Новый Игрок") && AccountRules.isRemovable(name)) {
                        removeAccount(name);
                        System.out.println("Аккаунт и кнопка успешно удалены из интерфейса.");
                    }
                    Main.refreshPanels();
                }
            });

            // The first entry starts out disabled, which marks it as selected. When no names are
            // stored, this is the "Новый Игрок" entry itself.
            if(i == 0)
                btn.setEnabled(false);

            // Every entry except the last gets a close button, so the trailing entry never shows
            // one.
            if(i < Main.recentItems.size() - 1)
                btn.add(removeBtn);

            btn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Listeners run in the order they were added: this one is added before the drag
                    // handler, so it still sees the flag that the handler's mouseReleased resets.
                    if (dragHandler.isDragging()) {
                        return;
                    }
                    if(Main.passwordChangePanel.isVisible()) return;

                    // Selection first re-enables every button with the base colour, then disables
                    // only this one with the highlight colour, so exactly one button appears
                    // selected. Non-left clicks skip this step but still trigger
                    // Main.refreshPanels.
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        System.out.println("Вы нажали на пользователя: " + name);
                        selectAccount(name);
                        for(JButton button: buttons) {
                            button.setEnabled(true);
                            button.setBackground(finalBackground);
                        }
                        btn.setEnabled(false);
                        btn.setBackground(finalActivedBtn);
                    }
                    Main.refreshPanels();
                }
            });
            btn.addMouseListener(dragHandler);
            btn.addMouseMotionListener(dragHandler);


            // Hover only recolours enabled buttons, so the selected button keeps its highlight
            // colour while the pointer passes over it.
            btn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    if(btn.isEnabled())
                        btn.setBackground(finalHoverBackground);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    if(btn.isEnabled())
                        btn.setBackground(finalBackground);
                }
            });

            btn.setBackground(background);
            btn.setForeground(textColor);
            // The disabled icon is set to the same image, so the selected button shows its avatar
            // as is instead of a greyed copy.
            btn.setDisabledIcon(icon);
            btn.setFocusPainted(false);

            btn.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

            // Setting the preferred, minimum and maximum sizes to the same 214x53 stops BoxLayout
            // from stretching or shrinking the buttons.
            btn.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
            btn.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
            btn.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
            btn.setAlignmentX(Component.CENTER_ALIGNMENT);
            btn.setHorizontalAlignment(SwingConstants.LEFT);

            btn.setIconTextGap(10);

            listPanel.add(btn);
            buttons.add(btn);

            // Отступ между кнопками
            listPanel.add(Box.createRigidArea(new Dimension(0, gap)));
        }

        // Both scrollbars are hidden and built-in wheel scrolling is off, so the vertical bar's
        // value is moved only by the listener below.
        JScrollPane scrollPane = new JScrollPane(listPanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setWheelScrollingEnabled(false); // кастомный скролл


        MouseWheelListener customWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                JScrollBar vbar = scrollPane.getVerticalScrollBar();
                // Each wheel notch moves one row plus its gap, 53 + 6 = 59 pixels. For example, a
                // value of 0 with a rotation of 2 becomes 118. A negative result is clamped to 0
                // here, and setValue keeps the value within the scrollbar model's range.
                int scrollAmount = (itemHeight + gap);
                int newValue = vbar.getValue() + e.getWheelRotation() * scrollAmount;
                if (newValue < 0) newValue = 0;
                vbar.setValue(newValue);
            }
        };
        scrollPane.addMouseWheelListener(customWheelListener);

        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Rearranges the login panel for the chosen account and hides the chat panel. Which fields
     * stay editable depends on whether the stored password is empty, exactly 64 characters long,
     * or some other length.
     */
    public void selectAccount(String data) {
        // The branches below act on the stored password: an empty one, one of exactly 64
        // characters, or one of any other length.
        String password = AccountStore.getPassword(data);

        // The chat panel is hidden on every selection, whatever the password is.
        Main.chatPanel.setVisible(false);
        // With no stored password, both fields become editable, the remember box is shown and the
        // change-password label is hidden. The second block below also clears both fields and sets
        // Main.selectedItem to an empty string.
        if(password.isEmpty()) {
            Main.loginPanel.changePasswordLabel.setVisible(false);
            Main.loginPanel.rememberBox.setVisible(true);
            Main.loginPanel.getLoginField().setEnabled(true);
            Main.loginPanel.getLoginField().repaint();

            Main.loginPanel.getPasswordField().setEnabled(true);
            Main.loginPanel.getPasswordField().setEditable(true);
            Main.loginPanel.getPasswordField().repaint();
        } else {
            Main.loginPanel.setVisible(true);
            Main.loginPanel.changePasswordLabel.setVisible(true);
            Main.loginPanel.rememberBox.setVisible(false);
            // When a password of any other length than 64 is stored, the password field stays
            // enabled but is read-only, and the login field stays editable.
            if(password == null || password.length() != 64) {
                Main.loginPanel.getPasswordField().setEditable(false);
                Main.loginPanel.getPasswordField().setEnabled(true);
                Main.loginPanel.getPasswordField().repaint();
                Main.loginPanel.getLoginField().setEnabled(true);
                Main.loginPanel.getLoginField().repaint();
            } else {
                // A 64-character password locks both fields. The second block leaves the password
                // field empty in this case rather than showing the stored value.
                Main.loginPanel.getPasswordField().setEnabled(false);
                Main.loginPanel.getPasswordField().repaint();
                Main.loginPanel.getLoginField().setEnabled(false);
                Main.loginPanel.getLoginField().repaint();
            }
        }
        // This second pass fills in the field text after the enabled and editable states above are
        // set. Only non-empty passwords make `data` the selected account.
        if (Main.loginPanel != null && Main.loginPanel.getLoginField() != null) {
            if(password.isEmpty()) {
                Main.selectedItem = "";
                Main.loginPanel.getLoginField().setText("");
                Main.loginPanel.getPasswordField().setText("");
            } else {
                Main.selectedItem = data;
                Main.loginPanel.getLoginField().setText(data);
                if(password == null || password.length() != 64)
                    Main.loginPanel.getPasswordField().setText(password);
                else {
                    Main.loginPanel.getLoginField().setEnabled(false);
                    Main.loginPanel.getLoginField().repaint();
                    Main.loginPanel.getPasswordField().setEnabled(false);
                    Main.loginPanel.getPasswordField().setText("");
                }
            }
        }
    }

    /**
     * Left empty, so a refresh call changes nothing in this panel.
     */
    @Override
    public void refresh() {
    }

    /**
     * Puts a saved name back into the saved list, without a password, and selects it so the
     * password can be typed.
     */
    public void addAccount(String name) {
        // Main.recentItems is saved exactly as it stands; the name is not inserted into the list
        // here.
        AccountStore.saveUserList(Main.recentItems);
        selectAccount(name);
        // Only the button whose text equals `name` ends up disabled and highlighted. The colours
        // match the constructor's base and highlight values.
        for (JButton button : buttons) {
            button.setEnabled(!name.equals(button.getText()));
            button.setBackground(button.isEnabled() ? new Color(30, 30, 30) : new Color(76, 47, 25));
        }
    }

    public void removeAccount(String name) {
        // A null name returns before anything is changed, including the store.
        if(name == null) return;

        // The account is removed from the store first, even if no button with that text is found
        // below.
        AccountStore.removeAccount(name);

        // Удаление
        JButton toRemove = null;
        // Equal texts are not expected, but if they occur the loop keeps the last matching button.
        for (JButton b : buttons) {
            if (name.equals(b.getText())) {
                toRemove = b;
            }
        }
        if(toRemove == null) return;

        buttons.remove(toRemove);
        // The list and the panel stay in step for the drag handler: the name goes too, and so
        // does the gap after the button.
        Main.recentItems.remove(name);

        Container parent = toRemove.getParent();
        if (parent != null) {
            // The gap index is computed while the button is still a child of the panel, so the gap
            // is removed first. For example, a button at child 4 takes its gap at child 5 with it.
            // The button itself is then removed by reference.
            parent.remove(parent.getComponentZOrder(toRemove) + 1);
            parent.remove(toRemove);
            parent.revalidate();
            parent.repaint();
        }

        // The login fields are cleared only if they are currently showing the removed name.
        if (Main.loginPanel != null && Main.loginPanel.getLoginField() != null) {
            if(Main.loginPanel.getLoginField().getText().equals(name)) {
                Main.loginPanel.getLoginField().setText("");
                Main.loginPanel.getPasswordField().setText("");
            }
        }

        Color background = new Color(30, 30, 30);
        Color activedBtn = new Color(76, 47, 25);
        // After a removal, the first button in `buttons` becomes the selection. Its text is
        // written to the login field after selectAccount runs, so it appears even when
        // selectAccount clears the fields for an empty password. If the last stored name was
        // removed, that first button is the "Новый Игрок" entry.
        if (buttons.get(0) != null) {
            String nick = buttons.get(0).getText();
            Main.accountPanel.selectAccount(nick);
            Main.loginPanel.getLoginField().setText(nick);
            for (JButton button : buttons) {
                button.setEnabled(true);
                button.setBackground(background);
            }
            buttons.get(0).setEnabled(false);
            buttons.get(0).setBackground(activedBtn);
            MessageBox.show(Main.loginPanel.getMessageLabel(), "Выбран аккаунт", Color.YELLOW);
        }
    }

    // Внутренний класс для обработки перетаскивания (Drag and Drop)
    public class DragReorderHandler extends MouseAdapter {
        /**
         * This is the list panel, whose children alternate between a button and its gap.
         */
        private final JPanel panel;
        private boolean dragging = false; // Состояние перетаскивания
        private final Point offset = new Point(); // Смещение курсора от границ кнопки
        /**
         * The press point is in the pressed button's coordinates. It serves both as the
         * start-of-drag threshold reference and as the grab point for the ghost image.
         */
        private Point pressPoint = new Point();   // Точка нажатия для определения начала драга

        // Ресурсы для перетаскивания (Ghost Image)
        private BufferedImage dragImage = null;
        /**
         * Set on mouse press and cleared on every left-button release. A drag only starts while
         * this is non-null.
         */
        private Component dragButton = null;
        private JComponent glassPane = null; // Специальная панель для рисования поверх всего
        /**
         * After each move this is updated to the button's current position, so it is not only the
         * starting index.
         */
        private int dragIndex = -1; // Исходный индекс перетаскиваемой кнопки

        public DragReorderHandler(JPanel panel) {
            this.panel = panel;
        }

        public boolean isDragging() {
            return dragging;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Only enabled buttons can be picked up, so the selected (disabled) button cannot be
            // dragged, and neither can the trailing entry.
            if (!SwingUtilities.isLeftMouseButton(e)) return;

            Component comp = e.getComponent();
            // Проверяем, что это активная JButton
            if (comp.isEnabled() && comp instanceof JButton) {
                JButton btn = (JButton) comp;
                // Запрещаем перетаскивать кнопку "Новый Игрок" (если она последняя в списке)
                if ("Новый Игрок".equals(btn.getText())) return;

                dragButton = btn;
                pressPoint = e.getPoint();
                // The index is looked up by button text in Main.recentItems, which matches the
                // panel order because both are reordered together.
                dragIndex = Main.recentItems.indexOf(btn.getText()); // Сохраняем исходный индекс
            }
        }
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || dragButton == null) return;

            if (!dragging) {

                // The pointer must move at least 8 pixels from the press point before a drag
                // starts, so a click with a small wobble still counts as a click.
                if (e.getPoint().distance(pressPoint) < 8) return;

                dragging = true;


                // 1. Создание изображения "предмета" для перетаскивания
                dragImage = new BufferedImage(dragButton.getWidth(), dragButton.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = dragImage.createGraphics();
                dragButton.paint(g2);
                g2.dispose();

                // 2. Создание и настройка JLayeredPane (GlassPane)
                if (Main.mainFrame != null) {
                    // Получение слоев рендеринга главного окна
                    JLayeredPane layeredPane = Main.mainFrame.getLayeredPane();

                    // Анонимный JComponent для рисования изображения перетаскивания
                    glassPane = new JComponent() {
                        @Override
                        protected void paintComponent(Graphics g) {
                            DragReorderHandler.this.paintDragImage(g); // Вызов метода отрисовки
                        }
                    };

                    // The overlay covers the whole layered pane, and DRAG_LAYER puts it above the
                    // frame's other content.
                    glassPane.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
                    glassPane.setOpaque(false); // Делаем прозрачным

                    // Добавление glassPane на самый верхний слой
                    layeredPane.add(glassPane, JLayeredPane.DRAG_LAYER);
                }

                // 3. Эффект "захвата" и скрытие оригинальной кнопки
                dragButton.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                // Hiding the original button leaves its slot empty while the ghost follows the
                // cursor.
                dragButton.setVisible(false);
                panel.repaint();
            }


            // Обновляем смещение "призрака" относительно курсора
            updateOffset(e);

            // The cursor is converted into list-panel coordinates so it can be compared with the
            // buttons' positions.
            Point mousePos = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), panel);

            int newIndex = -1; // Индекс в массиве recentItems
            int buttonIndex = 0; // Индекс в массиве кнопок

            // Цикл по элементам panel (кнопки и зазоры)
            for (Component comp : panel.getComponents()) {
                if (comp instanceof JButton) {
                    // Находим центр текущей кнопки по Y
                    int compCenterY = comp.getY() + comp.getHeight() / 2;
                    if (mousePos.y < compCenterY) {
                        newIndex = buttonIndex;
                        break;
                    }
                    buttonIndex++;
                }
            }

            // A cursor below every centre targets the end of the list, and the next check pulls
            // that back.
            if (newIndex == -1) {
                newIndex = Main.recentItems.size() - 1;
            }

            // Исключаем перемещение кнопки "Новый Игрок" (последний индекс)
            if (newIndex >= Main.recentItems.size() - 1) {
                newIndex = Main.recentItems.size() - 2;
            }
            if (newIndex < 0) {
                newIndex = 0;
            }

            // 5. Выполнение смены в данных и в компонентах
            if (newIndex != dragIndex && dragIndex != -1) {

                // 5.1. Смена в массиве
                String tempItem = Main.recentItems.remove(dragIndex);
                // Removing the name and then inserting it at newIndex matches the component move
                // below. For example, moving from 0 to 2 turns [A, B, C, New] into [B, C, A, New].
                Main.recentItems.add(newIndex, tempItem);

                // !!! КРИТИЧЕСКИ ВАЖНО: Посчитываем количество гэпов между кнопками.
                // 1 кнопка = 2 компонента (Кнопка + Зазор).
                int componentIndexDrag = dragIndex * 2;
                int componentIndexNew = newIndex * 2;

                // 5.3. Физическая перестановка компонентов в JPanel
                Component buttonToMove = dragButton;
                // The gap is fetched by the old index before anything is removed. In the example
                // above, children [A, gA, B, gB, C, gC, …] become [B, gB, C, gC, …] after removal,
                // and inserting at 4 and 5 gives [B, gB, C, gC, A, gA, …].
                Component gapToMove = panel.getComponent(componentIndexDrag + 1); // Зазор после кнопки

                // Убираем оба компонента
                panel.remove(buttonToMove);
                panel.remove(gapToMove);

                // Вставляем кнопку
                panel.add(buttonToMove, componentIndexNew);
                // Вставляем зазор СРАЗУ после кнопки
                panel.add(gapToMove, componentIndexNew + 1);

                // Keeping dragIndex equal to the button's new slot means the next drag event
                // measures from where the button now sits.
                dragIndex = newIndex;

                panel.revalidate();
                panel.repaint();
            }

            if (glassPane != null) {
                glassPane.repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) return;

            // Cleanup and saving happen only after a real drag, so a plain click leaves the store
            // untouched.
            if (dragging) {
                dragging = false;

                // 1. Возврат в исходное состояние: курсор по умолчанию, кнопка видна
                if (dragButton != null) {
                    dragButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    dragButton.setVisible(true);
                }

                // 2. Убираем стеклянную панель
                if(glassPane != null && Main.mainFrame != null) {
                    // The overlay is removed from the layered pane and the reference is dropped,
                    // so the next drag creates a fresh overlay.
                    Main.mainFrame.getLayeredPane().remove(glassPane);
                    Main.mainFrame.getLayeredPane().repaint();
                    glassPane = null;
                }

                panel.revalidate();
                panel.repaint();

                // 4. Сохранение нового порядка
                if(Main.recentItems != null)
                    AccountStore.saveUserList(Main.recentItems);
            }
            // The press state is reset after every left-button release, including plain clicks, so
            // a later drag always needs a new press.
            dragButton = null;
            dragImage = null;
            dragIndex = -1;
        }

        /**
         * The offset is the cursor's position on the overlay minus the grab point inside the
         * button, so the ghost keeps the cursor at the spot where it was grabbed. For example, a
         * grab at (20, 10) and a cursor at (150, 300) draw the image at (130, 290).
         */
        private void updateOffset(MouseEvent e) {
            if(Main.mainFrame != null && glassPane != null) {
                Point startPoint = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), glassPane);
                offset.x = startPoint.x - pressPoint.x;
                offset.y = startPoint.y - pressPoint.y;
            }
        }

        /**
         * The overlay's paint method calls this. The ghost is drawn at 75% opacity, and only while
         * a drag is active and a snapshot exists.
         */
        public void paintDragImage(Graphics g) {
            if (dragging && dragImage != null) {
                Graphics2D g2d = (Graphics2D) g.create();
                // Рисуем "призрак" кнопки с прозрачностью
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
                g2d.drawImage(dragImage, offset.x, offset.y, null);
                g2d.dispose();
            }
        }
    }
}
