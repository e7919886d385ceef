/*
 * Builds one PipRuntime per configured slide, in slide order. For each slide it derives a UUID,
 * gets annotation layers from the slide's ROI file or falls back to a single layer covering the
 * whole slide, then uses the assisted-injection factories to turn the slide's tile contexts into
 * one worker per tile. A missing, unreadable or unparsable annotation file aborts the whole get
 * with PipelineException, so no runtimes are returned for any slide.
 */
package edu.sellarel.cuka.pip.pipeline;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.svs.AnnotationsLayerBuilder;
import edu.sellarel.cuka.pip.svs.Layer;
import edu.sellarel.cuka.pip.worker.ITileWorker;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides n-items representative of the runtime execution of the Pip pipeline.
 */
public class RuntimeProvider implements RuntimeCheckedProvider<List<PipRuntime>> {

	private static final Logger log = LoggerFactory.getLogger(RuntimeProvider.class);
	private static final String DEFAULT_LAYER_DESCRIPTION = "Default Layer";
	private static final String DEFAULT_LAYER_ID = "1";

	List<Slide> slides;
	TileContextListProviderFactory tileContextFactory;
	ITileWorkerFactory tileWorkerFactory;
	Injector injector;

	@Inject
	public RuntimeProvider(Injector injector, 
			List<Slide> slides,
			TileContextListProviderFactory factory,
			ITileWorkerFactory tileFactory) {
		this.slides = slides;
		this.tileContextFactory = factory;
		tileWorkerFactory = tileFactory;
		this.injector = injector;
	}

	@Override
	public List<PipRuntime> get() throws PipelineException {
		List<PipRuntime> runtimes = new ArrayList<PipRuntime>();
		// An empty slide list yields an empty runtime list.
		for (Slide slide : this.slides) {
			UUID uuid = getUuid(slide);
			log.debug("Generated uuid of {} for slide/annotation {}/{}",uuid.toString(),
					slide.getFileName(), slide.getRoiFileName());
			List<Layer> layers = getLayers(slide);
			List<ITileWorker> workers = getWorkers(uuid, slide, layers);
			runtimes.add(new PipRuntime(uuid, slide, workers));
		}
		return runtimes;
	}

	private UUID getUuid(Slide slide) {
		// For file a.svs, no ROI file and time 1000 ms, the name is a.svs1000; nameUUIDFromBytes
		// hashes it with MD5 into a type 3 UUID, so the same slide at another millisecond gets
		// another UUID, while identical names give identical UUIDs.
		String name = slide.getFileName() + 
				(Strings.isNullOrEmpty(slide.getRoiFileName()) ? "" : slide.getRoiFileName()) + 
				System.currentTimeMillis();
		return UUID.nameUUIDFromBytes(name.getBytes());
	}

	/**
	 * Gets workers together for an instance of {@link Slide}
	 * @param uuid
	 * @param slide
	 * @param layers
	 * @return
	 */
	private List<ITileWorker> getWorkers(UUID uuid, Slide slide, List<Layer> layers) {
		List<ITileWorker> workers = new ArrayList<ITileWorker>();
		// The tile context provider receives the run's UUID, slide and layers, which decide the
		// tiles it returns.
		ITileContextListProvider contextProvider = tileContextFactory.create(uuid, slide, layers);
		List<TileContext> tileContexts = contextProvider.get();
		for(TileContext tileContext : tileContexts){
			// One worker per tile context; no contexts means a runtime with no workers.
			workers.add(tileWorkerFactory.create(tileContext));
		}
		log.debug("Built {} workers of class {} with configuration {}",
				workers.size(), workers.isEmpty() ? null : workers.get(0).getClass().getName(), injector.getInstance(IWorkerConfig.class));
		return workers;
	}

	/**
	 * Provides layers for a particular slide instance. 
	 * @param slide
	 * @return
	 * @throws PipelineException 
	 */
	private List<Layer> getLayers(Slide slide) throws PipelineException {
		List<Layer> layers;
		File file = slide.getRoiFile();
		// A slide without an ROI file is processed as one layer spanning the full slide.
		if (file == null) {
			layers = getDefaultLayer(slide);
		} else {
			layers = readLayersFromFile(file);
			// Fall back to the default layer when the file has no layers.
			if (layers.size() == 0) {
				layers = getDefaultLayer(slide);
			}
		}
		log.debug("Built {} layers: {}", layers.size(), layers);
		return layers;
	}

	private List<Layer> readLayersFromFile(File file) throws PipelineException {
		// Checked before parsing so the error names the file rather than a parser failure.
		if (!file.exists() || !file.canRead()) {
			log.error("Unable to find file {}",file);
			throw new PipelineException("Annotation file does not exist or is not readable: " + file);
		}
		try {
			log.debug("Reading annotations from {}",file);
			AnnotationsLayerBuilder builder = new AnnotationsLayerBuilder(file);
			return builder.buildLayers();
		} catch (IOException | JAXBException e) {
			log.error("Unable to load annotation file {} with exception {}",file, e);
			throw new PipelineException("Unable to load annotation file <" + file + "> due to excpetion: " + e);
		}
	}

	private List<Layer> getDefaultLayer(Slide slide) {
		log.debug("Providing default layer for slide {}", slide.getFileName());
		List<Layer> list = new ArrayList<Layer>();
		Layer layer = new Layer();
		layer.setId(new BigInteger(DEFAULT_LAYER_ID));
		layer.setDescription(DEFAULT_LAYER_DESCRIPTION);
		// For a slide of width 40000 and height 30000 the positive path is the rectangle from
		// (0,0) to (40000,30000), covering the whole slide.
		layer.addPositivePath(new Rectangle2D.Double(0.0, 0.0, slide.getWidth(), slide.getHeight()));
		list.add(layer);
		return list;
	}

}
