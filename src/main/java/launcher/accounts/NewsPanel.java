/*
 * Shows a hidden panel with a picture for the selected entry and a play button. refresh reloads
 * the picture from the icon name of the entry selected in Main.state. The play button hides this
 * panel and the other main panels, then starts a StatusWorker on the main frame. The title label
 * is created empty and handed out through getTitleLabel for callers to fill.
 */
package launcher.accounts;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import launcher.Main;
import launcher.Refreshable;
import launcher.StatusWorker;

public class NewsPanel extends JPanel implements Refreshable {

	private final JLabel titleLabel;
	private final JLabel imageLabel;
	private final int imageWidth = 270;
	private final int imageHeight = 230;

	public NewsPanel() {
		setVisible(false);
		setLocation(280, 102);
		setBounds(282, 102, 286, 330);
		setOpaque(false);
		setLayout(null);

		imageLabel = new JLabel();
		imageLabel.setBounds(8, 18, imageWidth, imageHeight);

		// The classic picture stays in place until refresh finds a selection.
		loadImage("/img/classic.png");

		JButton playButton = new JButton();
		playButton.setBounds(14, 256, 258, 74);
		playButton.setBorderPainted(false);
		playButton.setContentAreaFilled(false);
		playButton.setFocusPainted(false);
		playButton.setRolloverEnabled(true);
		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The panels are hidden first. StatusWorker then does its work on its own thread, so
				// the click handler returns without waiting for it.
				NewsPanel.this.setVisible(false);
				Main.serverListPanel.setVisible(false);
				Main.startPanel.setVisible(false);
				// Hides any remaining panels after the three named ones, so no panel from the
				// launcher screen stays visible behind the status view.
				Main.hideAllPanels();
				new StatusWorker(Main.mainFrame).run();
			}
		});

		titleLabel = new JLabel();
		titleLabel.setBounds(0, 10, 286, 24);
		titleLabel.setFont(new Font("Arial", Font.BOLD, 18));

		add(playButton);
		add(titleLabel);
		add(imageLabel);

		applyButtonIcons(playButton);
	}

	/**
	 * Every picture is scaled to the label's fixed 270 by 230, whatever its own size. When the
	 * resource is missing, the previous icon stays and only an error line goes to standard error.
	 */
	public void loadImage(String path) {
		URL url = NewsPanel.class.getResource(path);
		if (url != null) {
			Image img = new ImageIcon(url).getImage();
			Image scaledImg = img.getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH);
			imageLabel.setIcon(new ImageIcon(scaledImg));
			imageLabel.repaint();
		} else {
			System.err.println("[Ошибка] Не удалось найти картинку по пути: " + path);
		}
	}

	@Override
	public void refresh() {
		// With no selection the current image stays. Otherwise the path comes from icon, so
		// "classic" gives /img/classic.png.
		if (Main.state.getSelected() != null) {
			loadImage("/img/" + Main.state.getSelected().icon + ".png");
		}
	}

	/**
	 * Each of the three button states is scaled to 258 by 74 to match the button's bounds, and a
	 * missing resource just skips that state.
	 */
	private void applyButtonIcons(JButton button) {
		// Стандартная загрузка иконок
		int buttonWidth = 258;
		int buttonHeight = 74;

		URL normalUrl = NewsPanel.class.getResource("/img/btn.png");
		if (normalUrl != null) {
			Image img = new ImageIcon(normalUrl).getImage().getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
			button.setIcon(new ImageIcon(img));
		}
		
		URL hoverUrl = NewsPanel.class.getResource("/img/btn_hover.png");
		if (hoverUrl != null) {
			Image img = new ImageIcon(hoverUrl).getImage().getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
			button.setRolloverIcon(new ImageIcon(img));
		}
		
		URL pressedUrl = NewsPanel.class.getResource("/img/btn_press.png");
		if (pressedUrl != null) {
			Image img = new ImageIcon(pressedUrl).getImage().getScaledInstance(buttonWidth, buttonHeight, Image.SCALE_SMOOTH);
			button.setPressedIcon(new ImageIcon(img));
		}
	}

	/**
	 * This class never sets the title's text or colour; callers fill it through this getter.
	 */
	public JLabel getTitleLabel() {
		return titleLabel;
	}
}
