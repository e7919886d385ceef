package edu.sellarel.cuka.pip;

/**
 * Raised when a pipeline can not be built or executed.
 */
public class PipelineException extends Exception {

	private static final long serialVersionUID = 1L;

	public PipelineException(String message) {
		super(message);
	}

	/**
	 * Wraps an underlying failure; the message is then the cause's toString.
	 */
	public PipelineException(Throwable cause) {
		super(cause);
	}
}
