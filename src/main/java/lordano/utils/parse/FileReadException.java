package lordano.utils.parse;

import lordano.utils.LordaNoException;

/**
 * Unchecked: a file or stream could not be read; msg says what, info where or why.
 */
public class FileReadException extends LordaNoException {
	/**
	 * Hands the fixed type name "FileReadException" to LordaNoException before msg and info.
	 */
	public FileReadException(String msg, String info) {
		super("FileReadException", msg, info);
	}
}
