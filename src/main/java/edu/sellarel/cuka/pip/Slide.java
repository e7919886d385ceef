package edu.sellarel.cuka.pip;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A whole-slide image and its optional annotation file. Pixels are read through javax.imageio; an
 * SVS file is a tiled TIFF whose image 0 is the full resolution.
 */
public class Slide implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Changing the file through setFile drops the cached size, so it is read again from the new
	 * file.
	 */
	private File file;
	private File roiFile;
	/**
	 * -1 means not yet read; readSize fills both together from image 0.
	 */
	private int width = -1, height = -1;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		// The cached size belongs to the old file and must not outlive it.
		this.width = this.height = -1;
	}

	public File getRoiFile() {
		return roiFile;
	}

	public void setRoiFile(File roiFile) {
		this.roiFile = roiFile;
	}

	public String getFileName() {
		return file == null ? null : file.getName();
	}

	/**
	 * Null when the slide has no annotation file.
	 */
	public String getRoiFileName() {
		return roiFile == null ? null : roiFile.getName();
	}

	public int getWidth() {
		readSize();
		return width;
	}

	public int getHeight() {
		readSize();
		return height;
	}

	private void readSize() {
		// Both sides are read together, so checking width alone is enough.
		if (width >= 0)
			return;
		try {
			ImageReader reader = openReader();
			try {
				width = reader.getWidth(0);
				height = reader.getHeight(0);
			} finally {
				close(reader);
			}
		} catch (IOException e) {
			// The size getters can not throw checked exceptions, so read failures surface
			// unchecked.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads a region of the full resolution image, in whole-slide pixels.
	 */
	public BufferedImage readRegion(Rectangle region) throws IOException {
		ImageReader reader = openReader();
		try {
			ImageReadParam param = reader.getDefaultReadParam();
			// The region is in full-resolution pixels, since image 0 is read; each call opens and
			// closes its own reader.
			param.setSourceRegion(region);
			return reader.read(0, param);
		} finally {
			close(reader);
		}
	}

	/**
	 * Reads image {@code index} of the file, keeping every {@code subsampling}-th pixel.
	 */
	protected BufferedImage readImage(int index, int subsampling) throws IOException {
		ImageReader reader = openReader();
		try {
			ImageReadParam param = reader.getDefaultReadParam();
			// The period must be at least 1; e.g. 4 keeps every fourth pixel in each direction, so
			// a 4000 x 3000 image reads as 1000 x 750.
			param.setSourceSubsampling(subsampling, subsampling, 0, 0);
			return reader.read(index, param);
		} finally {
			close(reader);
		}
	}

	/**
	 * The number of images in the file; an SVS file holds its thumbnail as image 1.
	 */
	protected int countImages() throws IOException {
		ImageReader reader = openReader();
		try {
			// True lets the reader scan the whole stream when the count is not in the header.
			return reader.getNumImages(true);
		} finally {
			close(reader);
		}
	}

	/**
	 * The caller owns the returned reader and must pass it to close, which also closes the stream.
	 */
	private ImageReader openReader() throws IOException {
		if (file == null)
			throw new IOException("No slide file set");
		ImageInputStream iis = ImageIO.createImageInputStream(file);
		// ImageIO gives null when no stream can be made for the file.
		if (iis == null)
			throw new IOException("Unable to open " + file);
		Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
		if (!readers.hasNext()) {
			// No reader will own the stream, so it is closed here.
			iis.close();
			throw new IOException("No image reader for " + file);
		}
		// Only the first matching reader is used.
		ImageReader reader = readers.next();
		reader.setInput(iis);
		return reader;
	}

	private static void close(ImageReader reader) throws IOException {
		// Taken before dispose, because a disposed reader's methods are undefined.
		Object input = reader.getInput();
		reader.dispose();
		if (input instanceof ImageInputStream)
			((ImageInputStream) input).close();
	}

	/**
	 * Only the two files count; the cached size plays no part in equality.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(file, roiFile);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Slide))
			return false;
		Slide other = (Slide) obj;
		return Objects.equals(file, other.file) && Objects.equals(roiFile, other.roiFile);
	}

	@Override
	public String toString() {
		return "Slide(file=" + file + ", roiFile=" + roiFile + ")";
	}
}
