/*
 * Builds the program's injector with user.home pointing at a temporary directory and checks that
 * the main controller comes back with its slide pane in its starting state. It also checks that
 * the system settings file sits under that home and is written by save.
 */
package edu.sellarel.cuka.pip.gui;

import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.nio.file.Path;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's injector, built as PipFx builds it, gives the main window's controller.
 */
class PipFxStartTest {
	@TempDir
	Path home;

	@Test
	void injectorBuildsTheMainWindowAndItsSystemSettingsFile() throws Exception {
		System.setProperty("user.home", home.toString());
		Injector injector = Guice.createInjector(new PipFxModule());
		// The controller builds JavaFX controls, so it is fetched on the JavaFX thread.
		PipFxController controller = onFx(() -> injector.getInstance(PipFxController.class));

		assertNotNull(controller.getRoot());
		assertEquals("Select Slides", controller.slidePane.getText());
		assertEquals(Color.RED, controller.slidePane.getTextFill());
		assertNotNull(controller.resultsTab);

		// The expected path is resolved against the user.home set above.
		File systemFile = new File(home.toFile(), PipFxModule.SYSTEM_SETTINGS_FILE);
		SystemSettingsFX systemSettings = injector.getInstance(SystemSettingsFX.class);
		assertEquals(systemFile, systemSettings.getSystemFile());
		systemSettings.save();
		assertTrue(systemFile.isFile());
	}
}
