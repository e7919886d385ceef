/*
 * Saves a session with one slide, an analyzer, the example worker with one changed configuration
 * field, a tile width and an output name. It then loads the session into settings from a fresh
 * injector and checks that each value came back, including a thumbnail built on load. A plain text
 * file must make loadSettingsFrom throw IOException.
 */
package edu.sellarel.cuka.pip.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;

import edu.sellarel.cuka.pip.TestSlides;
import edu.sellarel.cuka.pip.UserSettings;
import edu.sellarel.cuka.pip.analyzer.ColumnSummationAnalyzer;
import edu.sellarel.cuka.pip.example.ExampleWorkerDescriptor;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session saved by UserSettingsFx loads back into a new program with slides, analyzer, worker
 * and its configuration.
 */
class SessionTest {
	@TempDir
	Path dir;

	@Test
	void savedSessionLoadsBackWithThumbnails() throws Exception {
		System.setProperty("user.home", dir.toString());
		File slideFile = TestSlides.writeSlide(dir.resolve("a.svs").toFile(), new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		UserSettingsFx settings = Guice.createInjector(new PipFxModule()).getInstance(UserSettingsFx.class);
		SlideFX slide = new SlideFX();
		slide.setFile(slideFile);
		settings.getSlides().add(slide);
		settings.setAnalyzerInstance(new ColumnSummationAnalyzer());
		ExampleWorkerDescriptor descriptor = new ExampleWorkerDescriptor();
		IWorkerConfig config = descriptor.newWorkerConfig();
		// The threshold is set to 77 so the check after loading shows that the stored
		// configuration value itself comes back.
		threshold(config).setInt(config, 77);
		settings.setWorkerDescriptor(descriptor);
		settings.setWorkerConfig(config);
		settings.setTileWidth(512);
		settings.setOutputFile("out.csv");
		File session = dir.resolve("s.pip").toFile();
		settings.save(session);

		// A second injector gives a separate settings object, so the values can reach it only
		// through the session file.
		UserSettingsFx loaded = Guice.createInjector(new PipFxModule()).getInstance(UserSettingsFx.class);
		UserSettings read = loaded.loadSettingsFrom(session);
		// loadSettingsFrom only returns the settings; they take effect in the program's settings
		// through setUserSettings.
		loaded.setUserSettings(read);
		assertEquals(1, loaded.getSlides().size());
		assertEquals(slideFile, loaded.getSlides().get(0).getFile());
		// No thumbnail was built before saving, so this one is created when the session is loaded.
		assertNotNull(((SlideFX) loaded.getSlides().get(0)).getFXThumbnail());
		assertTrue(loaded.getAnalyzerInstance() instanceof ColumnSummationAnalyzer);
		assertTrue(loaded.getWorkerDescriptor() instanceof ExampleWorkerDescriptor);
		assertEquals(77, threshold(loaded.getWorkerConfig()).getInt(loaded.getWorkerConfig()));
		assertEquals(512, loaded.getTileWidth());
		assertEquals("out.csv", loaded.getOutputFile());

		File notASession = Files.write(dir.resolve("t.pip"), "text".getBytes()).toFile();
		assertThrows(IOException.class, () -> loaded.loadSettingsFrom(notASession));
	}

	/**
	 * The field is looked up by name on the configuration's concrete class, and setAccessible lets
	 * the test read and write it whatever its access.
	 */
	private static Field threshold(IWorkerConfig config) throws Exception {
		Field f = config.getClass().getDeclaredField("darkThreshold");
		f.setAccessible(true);
		return f;
	}
}
