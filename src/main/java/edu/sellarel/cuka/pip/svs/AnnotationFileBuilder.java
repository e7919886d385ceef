/*
 * buildAnnotationForSequence makes one Annotation per layer, in the collection's iteration order,
 * with the layer's id and name. It adds regions from every SequenceImageData of that layer whose
 * number equals the one asked for and whose results are not null. A layer with no such sequence
 * still gets an empty Annotation. The tree is then marshalled with JAXB as indented XML into the
 * file.
 */
package edu.sellarel.cuka.pip.svs;

import edu.sellarel.cuka.pip.image.LayerImageData;
import edu.sellarel.cuka.pip.image.SequenceImageData;

import ij.measure.ResultsTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Collection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Writes the objects found in one sequence of each layer as an Aperio annotation file: one
 * Annotation per layer, one rectangular Region per results row at its XStart/YStart, sized by its
 * Width/Height when the table has them.
 */
public class AnnotationFileBuilder {
	private final Collection<LayerImageData> layers;
	private final File file;

	public AnnotationFileBuilder(Collection<LayerImageData> layers, File file) {
		this.layers = layers;
		this.file = file;
	}

	public void buildAnnotationForSequence(int sequence) throws IOException, JAXBException {
		Annotations annotations = new Annotations();
		for (LayerImageData layerData : layers) {
			Annotations.Annotation annotation = new Annotations.Annotation();
			annotation.id = layerData.getLayer().getId();
			annotation.name = layerData.getLayer().getName();
			// Every matching entry adds its rows, and region ids keep counting across them.
			for (SequenceImageData seq : layerData.getSequenceData()) {
				if (seq.getSequence() == sequence && seq.getResults() != null)
					addRegions(annotation, seq.getResults());
			}
			annotations.annotations.add(annotation);
		}
		// A new JAXBContext is made on each call.
		Marshaller marshaller = JAXBContext.newInstance(Annotations.class).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// FileOutputStream truncates an existing file; try-with-resources closes it even when
		// marshalling throws.
		try (OutputStream out = new FileOutputStream(file)) {
			marshaller.marshal(annotations, out);
		}
	}

	private void addRegions(Annotations.Annotation annotation, ResultsTable rt) {
		// Without both columns every region is a 1 by 1 square at its XStart and YStart.
		boolean sized = rt.columnExists("Width") && rt.columnExists("Height");
		for (int row = 0; row < rt.getCounter(); row++) {
			double x = rt.getValue("XStart", row), y = rt.getValue("YStart", row);
			double w = sized ? rt.getValue("Width", row) : 1, h = sized ? rt.getValue("Height", row) : 1;
			Annotations.Region region = new Annotations.Region();
			// Ids start at 1 within each annotation: three rows give 1, 2 and 3.
			region.id = BigInteger.valueOf(annotation.regions.size() + 1);
			// Type 1 is a rectangle; negativeRoa keeps its default 0, so every region is positive.
			region.type = 1;
			// Corners go around the box: x 10, y 20, width 5, height 3 give (10,20), (15,20),
			// (15,23), (10,23).
			region.vertices.add(new Annotations.Vertex(x, y));
			region.vertices.add(new Annotations.Vertex(x + w, y));
			region.vertices.add(new Annotations.Vertex(x + w, y + h));
			region.vertices.add(new Annotations.Vertex(x, y + h));
			annotation.regions.add(region);
		}
	}
}
