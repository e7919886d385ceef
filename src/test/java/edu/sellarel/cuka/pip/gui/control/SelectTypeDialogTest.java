/*
 * Two checks beside the type selection dialog. A list cell that is emptied after showing an
 * analyzer clears its text and tooltip. Removing the selected classpath entry in ClasspathControl
 * takes it out of the SystemSettings the control was given.
 */
package edu.sellarel.cuka.pip.gui.control;

import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.inject.Guice;
import com.google.inject.Key;

import edu.sellarel.cuka.pip.SystemSettings;
import edu.sellarel.cuka.pip.analyzer.CountTilesAnalyzer;
import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.gui.PipFxModule;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The type list of the selection dialog and the classpath control beside it.
 */
class SelectTypeDialogTest {
	@TempDir
	Path dir;

	@Test
	void aCellEmptiedAfterARefreshShowsNoTextOrTooltip() throws Exception {
		System.setProperty("user.home", dir.toString());
		// The dialog comes from the injector under the SELECT_ANALYZERS key and is built on the
		// JavaFX thread.
		SelectTypeDialog<IResultsAnalyzer> dialog = onFx(() -> Guice.createInjector(new PipFxModule()).getInstance(Key.get(SelectTypeModule.SELECT_ANALYZERS)));
		SelectTypeDialog<IResultsAnalyzer>.IDiscoverableCell cell = onFx(() -> {
			// The cell is an inner class, so it is created through the dialog instance.
			SelectTypeDialog<IResultsAnalyzer>.IDiscoverableCell c = dialog.new IDiscoverableCell();
			c.updateItem(new CountTilesAnalyzer(), false);
			// Filling and then emptying the cell repeats what a list does when it reuses a cell
			// during a refresh.
			c.updateItem(null, true);
			return c;
		});
		assertNull(cell.getText());
		assertNull(cell.getTooltip());
	}

	@Test
	void removingAnEntryTakesItOffTheSystemClasspath() throws Exception {
		File a = new File(dir.toFile(), "a.jar"), b = new File(dir.toFile(), "b.jar");
		SystemSettings settings = new SystemSettings();
		settings.getClassPathEntries().addAll(Set.of(a, b));
		onFx(() -> {
			ClasspathControl control = new ClasspathControl();
			control.setSystemSettings(settings);
			// The entry is selected by its value; only a is removed.
			control.getClasspathList().getSelectionModel().select(a);
			control.doRemoveSelections();
			return null;
		});
		assertEquals(Set.of(b), Set.copyOf(settings.getClassPathEntries()));
	}
}
