/*
 * Replaces the look of a Swing slider with three images: a track stretched over the track
 * rectangle, a fill shown from the track's left edge up to the thumb's centre, and a fixed 20 by
 * 20 thumb. BasicSliderUI sizes the track and thumb through the two calculate overrides and then
 * calls the paint methods, which read those rectangles. Any of the images may be null.
 */
package launcher.accounts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class ImageSliderUI extends BasicSliderUI {
	    private final Image trackImage;
	    private final Image fillImage;
	    private final Image thumbImage;

	    public ImageSliderUI(JSlider slider, Image trackImage, Image fillImage, Image thumbImage) {
	        super(slider);
	        this.trackImage = trackImage;
	        this.fillImage = fillImage;
	        this.thumbImage = thumbImage;
	    }

	    @Override
	    protected void calculateTrackRect() {
	        super.calculateTrackRect();
	        // The track is 10 pixels tall, centred vertically and inset 10 pixels on each side: a
	        // slider 200 wide and 30 high gets x 10, y 10, width 180.
	        trackRect.height = 10;
	        trackRect.y = (slider.getHeight() - trackRect.height) / 2;
	        trackRect.x = 10;
	        trackRect.width = slider.getWidth() - 2 * 10;
	    }

	    @Override
	    protected void calculateThumbSize() {
	        thumbRect.width = 20;
	        thumbRect.height = 20;
	    }

	    @Override
	    public void paintTrack(Graphics g) {
	        // Working on a copy keeps the antialiasing hint and the clip from reaching the
	        // caller's Graphics; the copy is disposed at the end.
	        Graphics2D g2d = (Graphics2D) g.create();
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	        if (trackImage != null) {
	            g2d.drawImage(trackImage,
	                          trackRect.x,
	                          trackRect.y,
	                          trackRect.width,
	                          trackRect.height,
	                          null);
	        }

	        if (fillImage != null) {
	            // The fill runs to the thumb's centre: thumb x 60 and track x 10 give 60 + 10 - 10
	            // = 60 pixels.
	            int fillWidth = thumbRect.x + thumbRect.width / 2 - trackRect.x;
	            if (fillWidth > 0) {
	                Shape oldClip = g2d.getClip();
	                // The fill image is drawn at full track width and clipped, so as the thumb
	                // moves it is cut off rather than squeezed.
	                g2d.clipRect(trackRect.x, trackRect.y, fillWidth, trackRect.height);

	                g2d.drawImage(fillImage,
	                              trackRect.x,
	                              trackRect.y,
	                              trackRect.width,
	                              trackRect.height,
	                              null);
	                g2d.setClip(oldClip);
	            }
	        }

	        g2d.dispose();
	    }

	    @Override
	    public void paintThumb(Graphics g) {
	        Graphics2D g2d = (Graphics2D) g.create();
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	        // The thumb is re-centred vertically on every paint, taking y from the slider's height
	        // rather than from the position BasicSliderUI computed.
	        thumbRect.y = (slider.getHeight() - thumbRect.height) / 2;

	        if (thumbImage != null) {
	            g2d.drawImage(thumbImage,
	                          thumbRect.x,
	                          thumbRect.y,
	                          thumbRect.width,
	                          thumbRect.height,
	                          null);
	        } else {
	            // With no thumb image, an orange circle of the same size is drawn instead.
	            g2d.setColor(Color.ORANGE);
	            g2d.fillOval(thumbRect.x, thumbRect.y, 
	                        thumbRect.width, thumbRect.height);
	        }

	        g2d.dispose();
	    }
	}
