package lordano.io;

import lordano.utils.LordaNoException;

/**
 * Unchecked: a remote command could not be parsed; msg says what, info which part.
 */
public class CommandParsingException extends LordaNoException {
	/**
	 * Both texts go unchanged to LordaNoException, tagged with this class's name.
	 */
	public CommandParsingException(String msg, String info) {
		super("CommandParsingException", msg, info);
	}
}
