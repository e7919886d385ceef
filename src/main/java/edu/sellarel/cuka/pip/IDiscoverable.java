package edu.sellarel.cuka.pip;

/**
 * A component the user picks from a list of implementations found at runtime.
 */
public interface IDiscoverable {

	/**
	 * What the user sees when picking this implementation from the list.
	 */
	String getName();

	String getDescription();
}
