/*
 * Example tile worker plug-in, standing in for the worker plug-in JARs users add to Pip's
 * classpath.
 */
package edu.sellarel.cuka.pip.example;

import edu.sellarel.cuka.pip.worker.IWorkerConfig;

/**
 * Thresholds of the example worker.
 */
public class ExampleWorkerConfig implements IWorkerConfig {
	private static final long serialVersionUID = 1L;

	/** A pixel whose mean of red, green and blue is below this is dark (hematoxylin). */
	int darkThreshold = 100;
	/** A pixel whose red exceeds its blue by more than this is brown (DAB). */
	int brownThreshold = 60;
	/** Smallest object kept, in pixels. */
	double minSize = 20;
}
