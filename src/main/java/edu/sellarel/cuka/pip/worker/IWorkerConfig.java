package edu.sellarel.cuka.pip.worker;

import java.io.Serializable;

/**
 * Configuration of a tile worker. Its non-static, non-final, non-transient fields are the values
 * a user may set; it is saved with the user settings.
 */
public interface IWorkerConfig extends Serializable {

}
