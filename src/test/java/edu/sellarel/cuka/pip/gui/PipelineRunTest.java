/*
 * Runs the whole pipeline through the controller's Go on two slides. The first slide, 600x400, has
 * an annotation with two layers, the left one holding a negative 100x100 corner. The second,
 * 300x200, has no annotation. The example worker counts disks by colour, MastCellResultsAnalyzer
 * totals them per layer label, and the test reads the CSV in the output file and the page count of
 * the results tab.
 */
package edu.sellarel.cuka.pip.gui;

import static edu.sellarel.cuka.pip.TestSlides.BOTH;
import static edu.sellarel.cuka.pip.TestSlides.BROWN;
import static edu.sellarel.cuka.pip.TestSlides.DARK;
import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.TestSlides;
import edu.sellarel.cuka.pip.analyzer.MastCellResultsAnalyzer;
import edu.sellarel.cuka.pip.example.ExampleWorkerDescriptor;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.scene.control.Pagination;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Go, from the program's own wiring: the worker plug-in over the annotated regions, the analyzer,
 * the collated table in the output file and the results tab.
 */
class PipelineRunTest {
	@TempDir
	Path dir;

	@Test
	void goAnalyzesEveryLayerOfEverySlideAndSavesTheCollatedTable() throws Exception {
		System.setProperty("user.home", dir.toString());
		// Disks inside x < 300: DARK, BROWN and BOTH; to the right: DARK, DARK and BOTH; none lies
		// in the negative corner 0..100 × 0..100.
		File annotated = TestSlides.writeSlide(dir.resolve("a.svs").toFile(), TestSlides.disks(600, 400,
				new Color[] { DARK, BROWN, BOTH, DARK, DARK, BOTH },
				new int[][] { { 150, 150, 20 }, { 150, 330, 20 }, { 60, 330, 20 }, { 400, 100, 20 }, { 480, 330, 20 }, { 400, 330, 20 } }));
		// The leading "-" of the second region marks it negative; writeAnnotation strips it before
		// parsing the four numbers.
		File xml = TestSlides.writeAnnotation(dir.resolve("a.xml").toFile(), new String[] { "1", "left", "0,0,300,400", "-0,0,100,100" },
				new String[] { "2", "right", "300,0,300,400" });
		File whole = TestSlides.writeSlide(dir.resolve("b.svs").toFile(),
				TestSlides.disks(300, 200, new Color[] { BOTH }, new int[][] { { 100, 100, 25 } }));
		File out = dir.resolve("results.csv").toFile();

		Injector injector = Guice.createInjector(new PipFxModule());
		UserSettingsFx settings = injector.getInstance(UserSettingsFx.class);
		// Slides, worker, analyzer and Go are all set up and started on the JavaFX thread, since
		// the controller and the SlideFX images are JavaFX objects.
		PipFxController controller = onFx(() -> {
			PipFxController c = injector.getInstance(PipFxController.class);
			Stage stage = new Stage();
			stage.setScene(new Scene(c.getRoot()));
			c.setStage(stage);
			stage.show();
			settings.getSlides().add(slide(annotated, xml));
			settings.getSlides().add(slide(whole, null));
			ExampleWorkerDescriptor descriptor = new ExampleWorkerDescriptor();
			settings.setWorkerDescriptor(descriptor);
			settings.setWorkerConfig(descriptor.newWorkerConfig());
			settings.setAnalyzerInstance(new MastCellResultsAnalyzer());
			// Tiles of 256 pixels are smaller than either slide, so each slide is cut into several
			// tiles.
			settings.setTileWidth(256);
			settings.setTileHeight(256);
			settings.setMaxThreads(2);
			c.outputFilename.setText(out.getPath());
			c.doGo(null);
			return c;
		});

		List<String> lines = Files.readAllLines(out.toPath());
		// The file holds a header plus one row for each of the three layers: two for a.svs and one
		// for b.svs.
		assertEquals(4, lines.size(), String.join("\n", lines));
		String header = lines.get(0);
		assertTrue(header.contains("Slide") && header.contains("Total H+Dab"), header);
		// DARK and BOTH give H=2, BROWN and BOTH give DAB=2, and the single BOTH disk gives
		// H+DAB=1, so a BOTH disk counts toward all three totals.
		assertEquals("1(left),a.svs,H=2,DAB=2,H+DAB=1", row(header, lines, "1(left)"));
		assertEquals("2(right),a.svs,H=3,DAB=1,H+DAB=1", row(header, lines, "2(right)"));
		assertEquals("1,b.svs,H=1,DAB=1,H+DAB=1", row(header, lines, "1"));

		int pages = onFx(() -> {
			assertTrue(controller.resultsTab.isSelected());
			((ListView<?>) controller.resultsViewer.lookup(".list-view")).getSelectionModel().select(0);
			return ((Pagination) controller.resultsViewer.lookup(".pagination")).getPageCount();
		});
		assertEquals(2, pages);
	}

	private static SlideFX slide(File file, File roi) throws Exception {
		SlideFX slide = new SlideFX();
		slide.setFile(file);
		slide.setRoiFile(roi);
		slide.buildFXImage();
		return slide;
	}

	/** The row of the given label as label,slide,H=..,DAB=..,H+DAB=.. */
	private static String row(String header, List<String> lines, String label) {
		// Cells are found by header name, so the test does not depend on column order; a label not
		// found returns null and fails the comparison.
		List<String> columns = List.of(header.split(","));
		for (String line : lines) {
			String[] cells = line.split(",");
			if (cells[columns.indexOf("Label")].equals(label)) {
				return label + "," + cells[columns.indexOf("Slide")] + ",H=" + cells[columns.indexOf("Total H")] + ",DAB="
						+ cells[columns.indexOf("Total Dab")] + ",H+DAB=" + cells[columns.indexOf("Total H+Dab")];
			}
		}
		return null;
	}
}
