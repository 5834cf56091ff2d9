/*
 * Builds and runs a borderless 854x480 launcher window in Swing. main registers the Refreshable
 * content panels in panels, then hands buildUi to the event dispatch thread. buildUi lays out the
 * background image panel with absolute positions, adds a random motto, icon buttons and the
 * content panels, lets the user drag the window by its background, refreshes the panels and starts
 * GameLauncher on the frame. All state lives in public static fields shared with other classes.
 * showMessage and showMessageLater hide the panels, show infoPanel and clear panelsEnabled, which
 * makes the settings button do nothing.
 */
package launcher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import launcher.accounts.AccountPanel;
import launcher.accounts.ChatPanel;
import launcher.accounts.FormPanel;
import launcher.accounts.GlassPane;
import launcher.accounts.InfoPanel;
import launcher.accounts.LoginPanel;
import launcher.accounts.MenuPanel;
import launcher.accounts.NewsPanel;
import launcher.accounts.NewsPanel2;
import launcher.accounts.PasswordChangePanel;
import launcher.accounts.ServerListPanel;
import launcher.accounts.SettingsMenu;
import launcher.accounts.SettingsPanel;
import launcher.accounts.SoundPanel;

public class Main
{
public static JFrame mainFrame = new JFrame();
public static StatusPanel state = new StatusPanel();
/**
 * Panels that refreshPanels refreshes and the settings button hides, in the order main adds them;
 * each entry must also be a JPanel because the settings listener casts it.
 */
public static List<Refreshable> panels = new ArrayList<>();
public static ImagePanel backgroundPanel = new ImagePanel("/img/background.png");
public static NewsPanel2 startPanel = new NewsPanel2();
public static SettingsPanel settingsPanel = new SettingsPanel(); 
public static NewsPanel newsPanel = new NewsPanel();
public static PasswordChangePanel passwordChangePanel = new PasswordChangePanel();
public static LoginPanel loginPanel = new LoginPanel();
public static InfoPanel infoPanel = new InfoPanel();
public static MenuPanel menuPanel = new MenuPanel();
public static AccountPanel accountPanel = new AccountPanel(); 
public static ServerListPanel serverListPanel = new ServerListPanel();
public static ChatPanel chatPanel = new ChatPanel();
public static SoundPanel soundPanel = new SoundPanel();
public static FormPanel formPanel = new FormPanel();
public static SettingsMenu optionsPanel = new SettingsMenu();
public static LinkedList<String> recentItems;
public static String selectedItem;
public static JPanel topPanel;
public static JPanel middlePanel;
public static JPanel bottomPanel;
public static final GlassPane glassPane = new GlassPane();
/**
 * Cleared by showMessage and showMessageLater; while false the settings button ignores clicks.
 */
public static boolean panelsEnabled = true;
/**
 * Only fills panels on the launching thread; all window building is deferred to the event dispatch
 * thread through invokeLater.
 */
public static void main(final String[] args)
{
	panels.add(settingsPanel);
	panels.add(startPanel);
	panels.add(loginPanel);
	panels.add(newsPanel);
	panels.add(passwordChangePanel);
	panels.add(menuPanel);
	panels.add(accountPanel);
	panels.add(serverListPanel);
	panels.add(chatPanel);
	panels.add(optionsPanel);
	SwingUtilities.invokeLater(Main::buildUi);
}

private static void buildUi()
{
	// === Настройка главного окна ===
	mainFrame.setUndecorated(true);
	// Fixed size; every setBounds below is an absolute pixel position inside this 854x480 area, so
	// changing it means moving the controls too.
	mainFrame.setSize(854, 480);
	// A null reference component centers the window on the screen.
	mainFrame.setLocationRelativeTo(null);

	// === Фоновая панель ===
	backgroundPanel.setLayout(null); // Абсолютное позиционирование
	// From here on getContentPane() returns backgroundPanel, so components added through either go
	// into the same null-layout container.
	mainFrame.setContentPane(backgroundPanel);

	// === Иконка окна ===
	try {
		// getResource returns null for a missing image and ImageIcon then throws, which the catch
		// below prints while the frame keeps its default icon.
		ImageIcon icon = new ImageIcon(Main.class.getResource("/img/icon.png"));
		mainFrame.setIconImage(icon.getImage());
	} catch (Exception e) {
		e.printStackTrace();
	}

	// === Слоган ===
	List<String> mottos = new ArrayList<>();
	mottos.add("Приключения только начинаются!");
	mottos.add("Твой мир. Твои правила. Твой Сервер!");
	mottos.add("Магия и технологии на одном сервере!");
	mottos.add("Автоматизируй всё. Покори этот мир!");
	// nextInt(size) returns 0 to size-1, here 0 to 3, so one of the four mottos is picked at each
	// start.
	String motto = mottos.get(new Random().nextInt(mottos.size()));

	JLabel label = new JLabel("motto", SwingConstants.CENTER);
	// Spans x 184 to 658 and y 90 to 114.
	label.setBounds(184, 90, 474, 24);
	label.setFont(new Font("Arial", Font.BOLD, 12));
	label.setForeground(Color.GRAY);
	label.setText(motto);
	backgroundPanel.add(label);

	// === Кнопка закрытия ===
	int closeWidth = 24;
	int closeHeight = 24;

	JButton closeButton = new JButton(); // без текста
	// x 820 plus width 24 ends at 844, leaving 10 pixels to the window's right edge.
	closeButton.setBounds(820, 11, closeWidth, closeHeight); // позиция и размер

	URL closeUrl = Main.class.getResource("/img/btn_close.png");
	// A missing image leaves the button without an icon but still clickable, instead of failing.
	if (closeUrl != null) {
		ImageIcon closeIcon = new ImageIcon(closeUrl);
		// Scaled to exactly the button size so the icon fills it.
		Image closeImage = closeIcon.getImage().getScaledInstance(closeWidth, closeHeight, Image.SCALE_SMOOTH);
		closeButton.setIcon(new ImageIcon(closeImage));
	}

	URL closeHoverUrl = Main.class.getResource("/img/btn_close_hover.png");
	if (closeHoverUrl != null) {
		ImageIcon closeHoverIcon = new ImageIcon(closeHoverUrl);
		Image closeHoverImage = closeHoverIcon.getImage().getScaledInstance(closeWidth, closeHeight, Image.SCALE_SMOOTH);
		closeButton.setRolloverIcon(new ImageIcon(closeHoverImage));
	}

	// Border, background and focus ring are turned off so only the icon is drawn; rollover lets
	// the hover icon replace it while the pointer is over the button.
	closeButton.setBorderPainted(false);
	closeButton.setContentAreaFilled(false);
	closeButton.setFocusPainted(false);
	closeButton.setRolloverEnabled(true);

	closeButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Ends the JVM directly, since the undecorated frame has no title bar close control.
			System.exit(0); // Закрывает всю программу
		}
	});

	mainFrame.getContentPane().add(closeButton);
	backgroundPanel.add(closeButton);

	// === Кнопка сворачивания ===
	JButton collapseButton = new JButton();
	// Ends at 810, leaving a 10-pixel gap before the close button at 820.
	collapseButton.setBounds(786, 11, closeWidth, closeHeight); // левее, чем close

	URL collapseUrl = Main.class.getResource("/img/btn_collapse.png");
	if (collapseUrl != null) {
		ImageIcon collapseIcon = new ImageIcon(collapseUrl);
		Image collapseImage = collapseIcon.getImage().getScaledInstance(closeWidth, closeHeight, Image.SCALE_SMOOTH);
		collapseButton.setIcon(new ImageIcon(collapseImage));
	}

	URL collapseHoverUrl = Main.class.getResource("/img/btn_collapse_hover.png");
	if (collapseHoverUrl != null) {
		ImageIcon collapseHoverIcon = new ImageIcon(collapseHoverUrl);
		Image collapseHoverImage = collapseHoverIcon.getImage().getScaledInstance(closeWidth, closeHeight, Image.SCALE_SMOOTH);
		collapseButton.setRolloverIcon(new ImageIcon(collapseHoverImage));
	}

	collapseButton.setBorderPainted(false);
	collapseButton.setContentAreaFilled(false);
	collapseButton.setFocusPainted(false);
	collapseButton.setRolloverEnabled(true);

	collapseButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Minimizes the frame, which has no title bar of its own.
			mainFrame.setState(java.awt.Frame.ICONIFIED);
		}
	});

	mainFrame.getContentPane().add(collapseButton);
	backgroundPanel.add(collapseButton);

	// === Кнопка настроек ===
	int settingsWidth = 130;
	int settingsHeight = 32;

	JButton settingsButton = new JButton();
	settingsButton.setBounds(11, 11, settingsWidth, settingsHeight); // слева сверху

	URL settingsUrl = Main.class.getResource("/img/btn_settings.png");
	if (settingsUrl != null) {
		ImageIcon settingsIcon = new ImageIcon(settingsUrl);
		Image settingsImage = settingsIcon.getImage().getScaledInstance(settingsWidth, settingsHeight, Image.SCALE_SMOOTH);
		settingsButton.setIcon(new ImageIcon(settingsImage));
	}

	URL settingsHoverUrl = Main.class.getResource("/img/btn_settings_hover.png");
	if (settingsHoverUrl != null) {
		ImageIcon settingsHoverIcon = new ImageIcon(settingsHoverUrl);
		Image settingsHoverImage = settingsHoverIcon.getImage().getScaledInstance(settingsWidth, settingsHeight, Image.SCALE_SMOOTH);
		settingsButton.setRolloverIcon(new ImageIcon(settingsHoverImage));
	}

	settingsButton.setBorderPainted(false);
	settingsButton.setContentAreaFilled(false);
	settingsButton.setFocusPainted(false);
	settingsButton.setRolloverEnabled(true);

	settingsButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// False while a message from showMessage is displayed, so the settings view cannot
			// replace it.
			if (panelsEnabled) {
				menuPanel.prepare();
				// Hides every registered panel first; a non-JPanel entry in panels would throw
				// ClassCastException here.
				for (int i = 0; i < panels.size(); i++) {
					((JPanel) panels.get(i)).setVisible(false);
				}
				// Reset before refresh so the options panel is redrawn for index 0 each time
				// settings open.
				optionsPanel.selectedIndex = 0;
				optionsPanel.setVisible(true);
				optionsPanel.refresh();
				settingsPanel.setVisible(true);
				settingsPanel.refresh();
				System.out.println("Настройки нажаты!");
			}
		}
	});

	// The content pane is backgroundPanel, so this button lands on the same panel as the others.
	mainFrame.getContentPane().add(settingsButton);

	// === Кнопка Сайт ===
	int siteWidth = 56;
	int siteHeight = 49;

	JButton siteButton = new JButton();
	// The link buttons form a row from right to left at 774, 708 and 642, each 56 wide with a
	// 10-pixel gap, since 774 - 66 = 708 and 708 - 66 = 642.
	siteButton.setBounds(774, 46, siteWidth, siteHeight); 

	URL siteUrl = Main.class.getResource("/img/btn_site.png");
	if (siteUrl != null) {
		ImageIcon siteIcon = new ImageIcon(siteUrl);
		Image siteImage = siteIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		siteButton.setIcon(new ImageIcon(siteImage));
	}

	URL siteHoverUrl = Main.class.getResource("/img/btn_site_hover.png");
	if (siteHoverUrl != null) {
		ImageIcon siteHoverIcon = new ImageIcon(siteHoverUrl);
		Image siteHoverImage = siteHoverIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		siteButton.setRolloverIcon(new ImageIcon(siteHoverImage));
	}

	siteButton.setBorderPainted(false);
	siteButton.setContentAreaFilled(false);
	siteButton.setFocusPainted(false);
	siteButton.setRolloverEnabled(true);

	siteButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Browser.open is passed a fixed address; the next two buttons follow the same
			// pattern.
			Browser.open("https://project-site.example/"); 
		}
	});

	mainFrame.getContentPane().add(siteButton);
	
	// === Кнопка DS ===
	JButton discordButton = new JButton();
	discordButton.setBounds(708, 46, siteWidth, siteHeight); 

	URL discordUrl = Main.class.getResource("/img/btn_ds.png");
	if (discordUrl != null) {
		ImageIcon dsIcon = new ImageIcon(discordUrl);
		Image dsImage = dsIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		discordButton.setIcon(new ImageIcon(dsImage));
	}

	URL discordHoverUrl = Main.class.getResource("/img/btn_ds_hover.png");
	if (discordHoverUrl != null) {
		ImageIcon dsHoverIcon = new ImageIcon(discordHoverUrl);
		Image dsHoverImage = dsHoverIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		discordButton.setRolloverIcon(new ImageIcon(dsHoverImage));
	}

	discordButton.setBorderPainted(false);
	discordButton.setContentAreaFilled(false);
	discordButton.setFocusPainted(false);
	discordButton.setRolloverEnabled(true);

	discordButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Browser.open("https://discord.com/invite/projectinvite"); 
		}
	});

	mainFrame.getContentPane().add(discordButton);
	
	// === Кнопка VK ===
	JButton vkButton = new JButton();
	vkButton.setBounds(642, 46, siteWidth, siteHeight); 

	URL vkUrl = Main.class.getResource("/img/btn_vk.png");
	if (vkUrl != null) {
		ImageIcon vkIcon = new ImageIcon(vkUrl);
		Image vkImage = vkIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		vkButton.setIcon(new ImageIcon(vkImage));
	}

	URL vkHoverUrl = Main.class.getResource("/img/btn_vk_hover.png");
	if (vkHoverUrl != null) {
		ImageIcon vkHoverIcon = new ImageIcon(vkHoverUrl);
		Image vkHoverImage = vkHoverIcon.getImage().getScaledInstance(siteWidth, siteHeight, Image.SCALE_SMOOTH);
		vkButton.setRolloverIcon(new ImageIcon(vkHoverImage));
	}

	vkButton.setBorderPainted(false);
	vkButton.setContentAreaFilled(false);
	vkButton.setFocusPainted(false);
	vkButton.setRolloverEnabled(true);

	vkButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			Browser.open("https://vk.com/projectpage"); 
		}
	});

	mainFrame.getContentPane().add(vkButton);

	// === Добавление компонентов ===
	menuPanel.add(soundPanel);
	menuPanel.add(formPanel);
	// Swing paints earlier-added children on top, so where bounds overlap optionsPanel covers
	// settingsPanel and so on down the list; the label and buttons added above sit over all of
	// these.
	backgroundPanel.add(optionsPanel);
	backgroundPanel.add(settingsPanel);
	backgroundPanel.add(startPanel);
	backgroundPanel.add(menuPanel);
	backgroundPanel.add(infoPanel);
	backgroundPanel.add(newsPanel);
	backgroundPanel.add(loginPanel);
	backgroundPanel.add(passwordChangePanel);
	backgroundPanel.add(accountPanel);
	backgroundPanel.add(serverListPanel);
	backgroundPanel.add(chatPanel);

	// === Прочее ===
	mainFrame.setGlassPane(glassPane);
	mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	mainFrame.setVisible(true);

// One-element arrays let the anonymous listeners below write the press position, since captured
// locals must be effectively final.
final int[] mouseX = new int[1];
final int[] mouseY = new int[1];

backgroundPanel.addMouseListener(new MouseAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
        // Offset of the press inside backgroundPanel, which fills the undecorated frame, so it
        // equals the offset from the frame's corner.
        mouseX[0] = e.getX();
        mouseY[0] = e.getY();
    }
});

backgroundPanel.addMouseMotionListener(new MouseAdapter() {
    @Override
    public void mouseDragged(MouseEvent e) {
        int newX = e.getXOnScreen();
        int newY = e.getYOnScreen();
        // Keeps the grabbed point under the cursor: a press at (100, 50) dragged to screen (600,
        // 400) moves the frame to (500, 350). Presses that land on buttons go to the buttons and
        // start no drag.
        mainFrame.setLocation(newX - mouseX[0], newY - mouseY[0]);
    }
});

// Runs after the frame is shown so each registered panel sets its initial state.
refreshPanels();
// Started on the event dispatch thread with the finished frame.
new GameLauncher(mainFrame).run();

}


public static void showConfig(String[] args) {
    Path path = Paths.get("config.txt");
    try {
        // Reads config.txt from the working directory as UTF-8 in one call.
        String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        System.out.println("Содержимое файла:\n" + content);
    } catch (IOException e) {
        // A missing or unreadable file prints only the exception message to stderr; nothing is
        // thrown.
        System.err.println("Не удалось прочитать файл: " + e.getMessage());
    }
}

/**
 * Same behavior as showConfig: same file, same output.
 */
public static void showConfigCopy(String[] args) {
    Path path = Paths.get("config.txt");
    try {
        String content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        System.out.println("Содержимое файла:\n" + content);
    } catch (IOException e) {
        System.err.println("Не удалось прочитать файл: " + e.getMessage());
    }
}

public static void refreshPanels()
{
	for (int i = 0; i < panels.size(); i++)
	{
		// Null entries are skipped; the rest refresh in registration order, settingsPanel first.
		if (panels.get(i) != null) {
			panels.get(i).refresh();
		}
	}
}
public static void hideAllPanels() 
{
	// Only direct children of backgroundPanel are checked, so non-panel components such as the
	// buttons and the motto label stay visible.
	for (final Component component : backgroundPanel.getComponents()) 
	{
		if (component instanceof JPanel && ((JPanel)component).isVisible()) 
		{
			((JPanel)component).setVisible(false);
		}
	}
}
public static void showMessage(final String text)
{
	// Clearing the flag before hiding makes the settings button ignore clicks while the message is
	// up.
	Main.panelsEnabled = false;
	Main.hideAllPanels();
	Main.infoPanel.setVisible(true);
	// Call on the event dispatch thread. Only the reason text changes here; title, detail and
	// banlistUrl keep whatever they held.
	Main.infoPanel.reasonLabel.setText(text);
}

public static void showMessageLater(final String text)
{
	// Posts the work to the event dispatch thread, so callers on background threads can use it;
	// unlike showMessage it also resets the title, clears the detail text and sets banlistUrl.
	SwingUtilities.invokeLater(() -> {
		Main.panelsEnabled = false;
		Main.hideAllPanels();
		Main.infoPanel.setVisible(true);
		Main.infoPanel.reasonLabel.setText(text);
		Main.infoPanel.titleLabel.setText("Информация");
		Main.infoPanel.detailLabel.setText("");
		Main.infoPanel.banlistUrl = "https://vk.ru/projectpage";
	});
}
}
