/*
 * Static logging facade over one lazily created java.util.logging logger that defaults to WARNING,
 * so INFO messages are dropped until set lowers the level; both stop methods log at SEVERE and
 * then throw.
 */
package Miscs;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageLogger {
	
	private static MessageLogger INSTANCE = null;  
	
	private Logger logger; 

	private MessageLogger() {
		logger = Logger.getLogger("logger");
		logger.setLevel( Level.WARNING );
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private static final synchronized MessageLogger getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MessageLogger();
		}
		
		return INSTANCE;
	}
	
	public static void inform( String text ){
		getInstance().logger.log(Level.INFO, text);
	}
	
	public static void warn( String text ){
		getInstance().logger.log(Level.WARNING, text);		
	}
	
	/**
	 * The string form throws the checked ParsingException; the exception form throws the unchecked
	 * LibraryException.
	 */
	public static void stop( String text ) throws ParsingException {
		getInstance().logger.log(Level.SEVERE,  text);
		throw new ParsingException( text );
	}
	
	public static void stop( Exception e ) throws LibraryException {
		getInstance().logger.log(Level.SEVERE,  e.toString());
		throw new LibraryException( e );
	}	
	public static void set( Level displayLevel ){
		getInstance().logger.setLevel(displayLevel);
	}

}
