package lordano.utils.parse;

import lordano.utils.LordaNoException;

/**
 * Unchecked: a file was read but its content has not the expected format; msg says what, info where.
 */
public class FileParsingException extends LordaNoException {
	/**
	 * Hands the fixed type name "FileParsingException" to LordaNoException before msg and info.
	 */
	public FileParsingException(String msg, String info) {
		super("FileParsingException", msg, info);
	}
}
