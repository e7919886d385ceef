/*
 * Checks how a layer's ROI turns into tile contexts, both directly through TileContextListProvider
 * and end to end through the Guice modules that build pipeline runtimes. The first test traces a
 * box clipped at the slide's edge with one tile dropped. The second expects an unannotated slide
 * to give one runtime with a worker for each tile of the whole slide.
 */
package edu.sellarel.cuka.pip.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.TestSlides;
import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.analyzer.CountTilesAnalyzer;
import edu.sellarel.cuka.pip.example.ExampleWorkerDescriptor;
import edu.sellarel.cuka.pip.gui.PipFxModule;
import edu.sellarel.cuka.pip.gui.PipelineExecutionModule;
import edu.sellarel.cuka.pip.gui.UserSettingsFx;
import edu.sellarel.cuka.pip.svs.Layer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tiles cover a layer's ROI box inside the slide; tiles wholly in negative regions are left out;
 * a slide without annotation is one layer over the whole slide.
 */
class TilingTest {
	@TempDir
	Path dir;

	@Test
	void tilesCoverTheRoiBoxCutAtItsEdgesAndSkipNegativeRegions() throws Exception {
		Slide slide = new Slide();
		slide.setFile(TestSlides.writeSlide(dir.resolve("s.svs").toFile(), new BufferedImage(700, 500, BufferedImage.TYPE_INT_RGB)));
		Layer layer = new Layer();
		// This region runs past the 500-pixel slide height, so its box is clipped to 600x450, and
		// the negative square covers exactly the first tile.
		layer.addPositivePath(new Rectangle(100, 50, 600, 600));
		layer.addNegativePath(new Rectangle(100, 50, 256, 256));
		// Columns start at x 100, 356 and 612 and rows at y 50 and 306, with the last ones cut to
		// 700 and 500; tile 0,0 lies wholly in the negative square, which leaves five tiles.
		List<TileContext> tiles = new TileContextListProvider(UUID.randomUUID(), slide, List.of(layer), 256, 256,
				InjectableLayerRoiStrategy::new).get();

		// box 100,50 600x450 (cut at the slide's edge): 3 columns x 2 rows, less the negative one
		assertEquals(List.of("0,1:356,50-612,306", "0,2:612,50-700,306", "1,0:100,306-356,500", "1,1:356,306-612,500",
				"1,2:612,306-700,500"), tiles.stream().map(TilingTest::describe).collect(Collectors.toList()));
		assertEquals(new Rectangle(100, 50, 600, 450), tiles.get(0).getRoiBoundingBox());
	}

	@Test
	void aSlideWithoutAnnotationIsTiledWhole() throws Exception {
		System.setProperty("user.home", dir.toString());
		Injector injector = Guice.createInjector(new PipFxModule());
		UserSettingsFx settings = injector.getInstance(UserSettingsFx.class);
		Slide slide = new Slide();
		slide.setFile(TestSlides.writeSlide(dir.resolve("s.svs").toFile(), new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB)));
		settings.getSlides().add(slide);
		settings.setWorkerDescriptor(new ExampleWorkerDescriptor());
		settings.setWorkerConfig(settings.getWorkerDescriptor().newWorkerConfig());
		settings.setAnalyzerInstance(new CountTilesAnalyzer());
		settings.setTileWidth(256);
		settings.setTileHeight(256);
		settings.setOutputFile(dir.resolve("out.csv").toString());

		Injector child = injector.createChildInjector(injector.getInstance(PipelineExecutionModule.class));
		// The anonymous TypeLiteral keeps the generic type that erasure would drop, so Guice can
		// find the binding for this provider.
		List<PipRuntime> runtimes = child.getInstance(Key.get(new TypeLiteral<RuntimeCheckedProvider<List<PipRuntime>>>() {})).get();
		assertEquals(1, runtimes.size());
		// A 600x300 slide in 256-pixel tiles gives 3 columns (x 0, 256, 512) by 2 rows (y 0, 256),
		// so six workers.
		assertEquals(6, runtimes.get(0).getWorkers().size());
	}

	private static String describe(TileContext t) {
		// Gives row,col:x1,y1-x2,y2, the form of the expected list above.
		return t.getCurrentRow() + "," + t.getCurrentCol() + ":" + t.getTileCoordinates().x1 + "," + t.getTileCoordinates().y1 + "-"
				+ t.getTileCoordinates().x2 + "," + t.getTileCoordinates().y2;
	}
}
