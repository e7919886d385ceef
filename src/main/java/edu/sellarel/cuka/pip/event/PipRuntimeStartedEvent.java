package edu.sellarel.cuka.pip.event;

/**
 * Posted on the event bus when a runtime starts executing its tile workers.
 */
public class PipRuntimeStartedEvent {

	private final int workerCount;

	public PipRuntimeStartedEvent(int workerCount) {
		this.workerCount = workerCount;
	}

	public int getWorkerCount() {
		return workerCount;
	}
}
