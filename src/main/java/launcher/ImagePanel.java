package launcher;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {
private Image image;
  /**
   * A path without a leading "/" is resolved against this class's package. A missing resource or a
   * failed read leaves the panel painting only its background.
   */
  public ImagePanel(String path) {
           try { URL u=this.getClass().getResource(path);
        if(u!=null){image = ImageIO.read(u); } } 
          catch(IOException e) { System.err.println(" " +e.getMessage()); }}

    @Override
    protected void paintComponent(Graphics g) { super.paintComponent(g); if (image != null) {
        // The image is stretched to the panel's size and its aspect ratio is not kept.
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);}} }
