/*
 * Checked exception that carries only a message, thrown by the string form of MessageLogger.stop.
 */
package Miscs;

public class ParsingException extends Exception{

	private static final long serialVersionUID = -3401197405488439206L;

	public ParsingException(String message) {
		super(message);
	}
	
}
