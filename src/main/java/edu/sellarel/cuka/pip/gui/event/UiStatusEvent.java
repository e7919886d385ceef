/*
 * Wraps a single status message string given at construction.
 */
package edu.sellarel.cuka.pip.gui.event;

public class UiStatusEvent {

	String message;

	public UiStatusEvent(String msg) {
		this.message = msg;
	}

	public String getMessage() {
		return this.message;
	}

}
