/*
 * buildLayers unmarshals the file with JAXB, then builds one Layer per Annotation with its id and
 * name. Each Region's vertices become a closed polygon that is added to the layer's positive or
 * negative area, which Layer.getRoi later subtracts. Layers come out in file order.
 */
package edu.sellarel.cuka.pip.svs;

import java.awt.geom.Path2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an Aperio annotation file into layers: one Layer per Annotation, each Region's vertices a
 * closed path, positive or, with NegativeROA="1", negative.
 */
public class AnnotationsLayerBuilder {
	private static final Logger log = LoggerFactory.getLogger(AnnotationsLayerBuilder.class);

	private final File file;

	public AnnotationsLayerBuilder(File file) {
		this.file = file;
	}

	public List<Layer> buildLayers() throws IOException, JAXBException {
		Annotations annotations;
		try (InputStream in = new FileInputStream(file)) {
			// The stream closes once unmarshalling ends, whether or not it succeeds.
			annotations = (Annotations) JAXBContext.newInstance(Annotations.class).createUnmarshaller().unmarshal(in);
		}
		List<Layer> layers = new ArrayList<>();
		for (Annotations.Annotation annotation : annotations.annotations) {
			Layer layer = new Layer();
			layer.setId(annotation.id);
			layer.setName(annotation.name);
			for (Annotations.Region region : annotation.regions) {
				// A region with no vertices adds no path, though the log count below still
				// includes it.
				if (region.vertices.isEmpty())
					continue;
				Path2D.Double path = new Path2D.Double();
				// The first vertex starts the path; a region with one vertex yields a path with no
				// area.
				path.moveTo(region.vertices.get(0).x, region.vertices.get(0).y);
				for (Annotations.Vertex v : region.vertices.subList(1, region.vertices.size()))
					path.lineTo(v.x, v.y);
				// closePath joins the last vertex back to the first, so the file need not repeat
				// it.
				path.closePath();
				// Only the value 1 is negative; 0, also what an absent attribute leaves, is
				// positive.
				if (region.negativeRoa == 1)
					layer.addNegativePath(path);
				else
					layer.addPositivePath(path);
			}
			log.debug("Read layer {} with {} regions from {}", layer, annotation.regions.size(), file);
			layers.add(layer);
		}
		return layers;
	}
}
