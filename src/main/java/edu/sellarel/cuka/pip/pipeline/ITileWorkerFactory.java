package edu.sellarel.cuka.pip.pipeline;

import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.worker.ITileWorker;

/**
 * Assisted-injection factory of the configured tile worker.
 */
public interface ITileWorkerFactory {

	ITileWorker create(TileContext tileContext);
}
