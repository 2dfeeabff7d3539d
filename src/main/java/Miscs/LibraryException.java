/*
 * Unchecked wrapper that copies another exception's message and stack trace but not its cause.
 */
package Miscs;

public class LibraryException extends RuntimeException{
	
	private static final long serialVersionUID = 2221065975593028768L;

	public LibraryException(Exception e) {
		super(e.getMessage());
		setStackTrace(e.getStackTrace());
	}

}
