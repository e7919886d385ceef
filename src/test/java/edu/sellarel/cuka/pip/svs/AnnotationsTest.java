/*
 * Round-trips the annotation XML. One test builds layers from a written file and checks their ids,
 * names and ROI holes. The other writes a file from a layer's result rows and reads it back
 * through the same layer builder.
 */
package edu.sellarel.cuka.pip.svs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sellarel.cuka.pip.TestSlides;
import edu.sellarel.cuka.pip.image.LayerImageData;
import edu.sellarel.cuka.pip.image.SequenceImageData;

import ij.measure.ResultsTable;

import java.awt.Rectangle;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Aperio annotation XML: layers read with their negative regions left out, and the file written
 * from results read back.
 */
class AnnotationsTest {
	@TempDir
	Path dir;

	@Test
	void readsOneLayerPerAnnotationLessItsNegativeRegions() throws Exception {
		// Each array is one annotation: its id, its name, then its regions; going by the
		// assertions, the second region of annotation 1 is a hole at 10,10 of size 20x20.
		File xml = TestSlides.writeAnnotation(dir.resolve("a.xml").toFile(), new String[] { "1", "tumour", "0,0,100,100", "-10,10,20,20" },
				new String[] { "2", "", "200,0,50,50" });
		List<Layer> layers = new AnnotationsLayerBuilder(xml).buildLayers();

		assertEquals(2, layers.size());
		assertEquals(BigInteger.ONE, layers.get(0).getId());
		assertEquals("tumour", layers.get(0).getName());
		assertTrue(layers.get(0).getRoi().contains(50, 50));
		// Point 15,15 sits in that hole, so it is outside the ROI even though it is inside the
		// 100x100 positive square.
		assertFalse(layers.get(0).getRoi().contains(15, 15));
		assertEquals(new Rectangle(200, 0, 50, 50), layers.get(1).getRoi().getBounds());
	}

	@Test
	void writesARegionPerResultRowThatReadsBack() throws Exception {
		Layer layer = new Layer();
		layer.setId(BigInteger.valueOf(3));
		layer.setName("cells");
		ResultsTable rt = new ResultsTable();
		for (int[] row : new int[][] { { 1030, 40, 8, 6 }, { 1500, 700, 4, 4 } }) {
			rt.incrementCounter();
			rt.addValue("XStart", row[0]);
			rt.addValue("YStart", row[1]);
			rt.addValue("Width", row[2]);
			rt.addValue("Height", row[3]);
		}
		LayerImageData data = new LayerImageData(layer);
		data.getSequenceData().add(new SequenceImageData(-1, null, rt));
		// Only the sequence passed to buildAnnotationForSequence is written, so this empty
		// sequence-0 table adds nothing.
		data.getSequenceData().add(new SequenceImageData(0, null, new ResultsTable()));
		File xml = dir.resolve("out.xml").toFile();
		new AnnotationFileBuilder(List.of(data), xml).buildAnnotationForSequence(-1);

		List<Layer> read = new AnnotationsLayerBuilder(xml).buildLayers();
		assertEquals(List.of(layer), read);
		assertTrue(read.get(0).getRoi().contains(1034, 43));
		assertTrue(read.get(0).getRoi().contains(1502, 702));
		// The bounds join both rows: x runs from 1030 to 1500+4=1504, a width of 474, and y runs
		// from 40 to 700+4=704, a height of 664.
		assertEquals(new Rectangle(1030, 40, 474, 664), read.get(0).getRoi().getBounds());
	}
}
