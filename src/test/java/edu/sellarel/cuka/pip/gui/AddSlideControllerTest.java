/*
 * Drives the add-slide dialog on the JavaFX thread with one real tiled TIFF and one text file
 * named like a slide, then waits for the user settings to receive the slides. Windows shown by a
 * test are hidden after it, so later tests start without leftover stages.
 */
package edu.sellarel.cuka.pip.gui;

import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.inject.Guice;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.TestSlides;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OK in the add-slide dialog reads the listed slides, drops the unreadable ones and hands the
 * rest to the user settings.
 */
class AddSlideControllerTest {
	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() throws Exception {
		// The window list is copied into an array first because hiding a window removes it from
		// that list during the loop.
		onFx(() -> {
			for (Window w : Window.getWindows().toArray(new Window[0]))
				w.hide();
			return null;
		});
	}

	@Test
	void okKeepsReadableSlidesWithThumbnailsAndDropsUnreadableOnes() throws Exception {
		// The settings files of the injector then go under the temporary directory.
		System.setProperty("user.home", dir.toString());
		File good = TestSlides.writeSlide(dir.resolve("a.svs").toFile(), new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB));
		File bad = Files.write(dir.resolve("bad.svs"), "not a slide".getBytes()).toFile();
		UserSettingsFx settings = Guice.createInjector(new PipFxModule()).getInstance(UserSettingsFx.class);

		onFx(() -> {
			AddSlideController controller = new AddSlideController(settings);
			Stage stage = new Stage();
			stage.setScene(new Scene(new StackPane(controller)));
			stage.show();
			for (File f : new File[] { good, bad }) {
				Slide slide = new SlideFX();
				slide.setFile(f);
				controller.slidesToLoadList.getItems().add(slide);
			}
			controller.doOk(null);
			return null;
		});
		// The slides reach the settings after doOk has returned, so the test polls for up to 100 ×
		// 100 ms, about ten seconds.
		for (int i = 0; i < 100 && settings.getSlides().isEmpty(); i++)
			TimeUnit.MILLISECONDS.sleep(100);

		// Only the readable slide is kept, and it comes with a thumbnail.
		assertEquals(1, settings.getSlides().size());
		SlideFX added = (SlideFX) settings.getSlides().get(0);
		assertEquals("a.svs", added.getFileName());
		assertNotNull(added.getFXThumbnail());
	}
}
