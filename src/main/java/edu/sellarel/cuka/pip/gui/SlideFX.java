package edu.sellarel.cuka.pip.gui;

import edu.sellarel.cuka.pip.Slide;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

/**
 * A slide with a JavaFX thumbnail; the thumbnail is not saved and is rebuilt from the file.
 */
public class SlideFX extends Slide {
	private static final long serialVersionUID = 1L;

	/** Largest side of a thumbnail read from the full image. */
	private static final int THUMBNAIL_SIZE = 512;

	/**
	 * Transient: a deserialized slide has no thumbnail until buildFXImage runs again.
	 */
	private transient Image fxThumbnail;

	public SlideFX() {
	}

	/**
	 * Only the files are copied; the size is read again, since setFile drops it.
	 */
	public SlideFX(Slide slide) {
		setFile(slide.getFile());
		setRoiFile(slide.getRoiFile());
	}

	public Image getFXThumbnail() {
		return fxThumbnail;
	}

	/**
	 * Builds the thumbnail from the slide file: image 1 of an SVS file, else image 0 subsampled.
	 */
	public void buildFXImage() throws IOException {
		BufferedImage image;
		// SVS files with a second image use it, read whole, as the thumbnail.
		if (getFileName().toLowerCase().endsWith(".svs") && countImages() > 1) {
			image = readImage(1, 1);
		} else {
			// Integer division; e.g. 40000 x 30000 gives 78, a 513 x 385 thumbnail. Images under
			// 512 pixels per side give 0, raised to 1, so they are read whole.
			int subsampling = Math.max(1, Math.max(getWidth(), getHeight()) / THUMBNAIL_SIZE);
			image = readImage(0, subsampling);
		}
		fxThumbnail = SwingFXUtils.toFXImage(image, null);
	}
}
