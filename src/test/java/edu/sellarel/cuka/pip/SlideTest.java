/*
 * Each test writes a file into JUnit's temporary directory and checks what Slide reads from it.
 * The first draws a 500 by 300 slide with TestSlides and compares its size and pixel colours, read
 * through readRegion, at two spots. The second hands Slide a text file and expects sizing to fail.
 */
package edu.sellarel.cuka.pip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Slide reads size and tile regions of a tiled, JPEG-compressed TIFF through javax.imageio.
 */
class SlideTest {
	@TempDir
	Path dir;

	@Test
	void readsSizeAndRegionsInWholeSlidePixels() throws Exception {
		Slide slide = new Slide();
		slide.setFile(TestSlides.writeSlide(dir.resolve("s.svs").toFile(),
				TestSlides.disks(500, 300, new Color[] { TestSlides.BROWN }, new int[][] { { 400, 200, 40 } })));
		assertEquals(500, slide.getWidth());
		assertEquals(300, slide.getHeight());

		// The region starts at (380,180), so its pixel (20,20) is slide pixel (400,200).
		BufferedImage region = slide.readRegion(new Rectangle(380, 180, 40, 30));
		assertEquals(40, region.getWidth());
		assertEquals(30, region.getHeight());
		Color centre = new Color(region.getRGB(20, 20));
		// A tolerance of 20 per channel absorbs JPEG compression.
		assertTrue(Math.abs(centre.getRed() - 200) < 20 && Math.abs(centre.getBlue() - 60) < 20, centre.toString());
		Color corner = new Color(slide.readRegion(new Rectangle(0, 0, 10, 10)).getRGB(5, 5));
		// The top-left corner, away from the drawn shape, reads near white.
		assertTrue(corner.getRed() > 240 && corner.getBlue() > 240, corner.toString());
	}

	@Test
	void aFileThatIsNoImageCanNotBeSized() throws Exception {
		Slide slide = new Slide();
		File text = Files.write(dir.resolve("t.svs"), "text".getBytes()).toFile();
		slide.setFile(text);
		// setFile accepts the text file; the failure surfaces only when a size is asked, as
		// UncheckedIOException.
		assertThrows(UncheckedIOException.class, slide::getWidth);
	}
}
