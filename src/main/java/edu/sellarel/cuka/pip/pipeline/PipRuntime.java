package edu.sellarel.cuka.pip.pipeline;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.worker.ITileWorker;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.ToString;

/**
 * Holds the uuid, the slide and the tile workers of a single pipeline run.
 */
@ToString
public class PipRuntime {
	
	@Getter UUID uuid;
	@Getter Slide slide;
	@Getter List<ITileWorker> workers;
	
	/**
	 * The workers list is kept as passed in and is not copied.
	 */
	public PipRuntime(UUID uuid, Slide slide, List<ITileWorker> workers) {
		this.slide = slide;
		this.workers = workers;
		this.uuid = uuid;
	}
}
