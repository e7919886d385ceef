package edu.sellarel.cuka.pip;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test data and JavaFX helpers: tiled, JPEG-compressed TIFF slides (the layout of an SVS file),
 * annotation files, and running code on the JavaFX thread.
 */
public class TestSlides {
	/**
	 * Disk colours shared with PipelineRunTest, whose expected H, DAB and H+DAB counts depend on
	 * which of these each disk gets.
	 */
	public static final Color DARK = new Color(40, 40, 90), BROWN = new Color(200, 120, 60), BOTH = new Color(110, 50, 10);

	/** A white image with disks, each {x, y, radius} in the colour of its row in colours. */
	public static BufferedImage disks(int width, int height, Color[] colours, int[][] disks) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		// Colours needs at least as many entries as disks; disk i takes colours[i].
		for (int i = 0; i < disks.length; i++) {
			int[] d = disks[i];
			g.setColor(colours[i]);
			// fillOval takes the top-left of the bounding box and its size, so {150, 150, 20}
			// fills the box 130,130 to 170,170.
			g.fillOval(d[0] - d[2], d[1] - d[2], 2 * d[2], 2 * d[2]);
		}
		g.dispose();
		return image;
	}

	public static File writeSlide(File file, BufferedImage image) throws IOException {
		// Throws NoSuchElementException if no TIFF writer is registered with ImageIO.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
		// 128x128 tiles starting at the image origin, so a 300x200 image needs 3x2 tiles, the last
		// ones partly empty.
		param.setTiling(128, 128, 0, 0);
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("JPEG");
		param.setCompressionQuality(0.95f);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		writer.dispose();
		return file;
	}

	/** An annotation file; each layer is {id, name, regions...}, a region "x,y,w,h" or "-x,y,w,h" (negative). */
	public static File writeAnnotation(File file, String[]... layers) throws IOException {
		StringBuilder xml = new StringBuilder("<Annotations MicronsPerPixel=\"0.5\">\n");
		for (String[] layer : layers) {
			xml.append("<Annotation Id=\"").append(layer[0]).append("\" Name=\"").append(layer[1]).append("\"><Regions>\n");
			for (int i = 2; i < layer.length; i++) {
				boolean negative = layer[i].startsWith("-");
				// Every minus sign is removed, so coordinates are read as non-negative;
				// "-0,0,100,100" is a negative region at 0,0 of size 100x100.
				String[] r = layer[i].replace("-", "").split(",");
				int x = Integer.parseInt(r[0]), y = Integer.parseInt(r[1]), w = Integer.parseInt(r[2]), h = Integer.parseInt(r[3]);
				// Region ids restart at 2 in every layer. The four vertices go top-left,
				// top-right, bottom-right, bottom-left.
				xml.append("<Region Id=\"").append(i).append("\" Type=\"1\" NegativeROA=\"").append(negative ? 1 : 0).append("\"><Vertices>")
						.append(vertex(x, y)).append(vertex(x + w, y)).append(vertex(x + w, y + h)).append(vertex(x, y + h))
						.append("</Vertices></Region>\n");
			}
			xml.append("</Regions></Annotation>\n");
		}
		Files.write(file.toPath(), xml.append("</Annotations>\n").toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String vertex(int x, int y) {
		return "<Vertex X=\"" + x + "\" Y=\"" + y + "\" Z=\"0\"/>";
	}

	/** Starts the JavaFX toolkit once. */
	public static void startFx() {
		try {
			// Platform.startup throws IllegalStateException if the toolkit is already running in
			// this JVM.
			Platform.startup(() -> {
			});
			// Keeps the toolkit alive after a test hides its last window; otherwise later tests
			// could not run on the FX thread.
			Platform.setImplicitExit(false);
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
	}

	/** Runs the call on the JavaFX thread and waits for its result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		startFx();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Catching Throwable lets failed assertions inside the call reach the test thread
				// instead of being lost on the FX thread.
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Waits at most 120 s. A failure in the call comes back as an ExecutionException.
		return result.get(120, TimeUnit.SECONDS);
	}
}
