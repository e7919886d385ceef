package edu.sellarel.cuka.pip.worker;

import edu.sellarel.cuka.pip.TileResults;

import java.util.concurrent.Callable;

/**
 * Analyzes one tile. Implementations are built per TileContext through assisted injection, so
 * their constructor takes an {@code @Assisted TileContext}.
 */
public interface ITileWorker extends Callable<TileResults> {

}
