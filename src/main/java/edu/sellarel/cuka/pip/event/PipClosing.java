package edu.sellarel.cuka.pip.event;

/**
 * Posted on the event bus when Pip is about to close.
 */
public class PipClosing {

}
