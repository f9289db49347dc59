package lordano.utils.config;

import lordano.utils.LordaNoException;

/**
 * Unchecked: a configuration or properties file could not be found, read or written.
 */
public class ExcpConfigIOError extends LordaNoException {
	public ExcpConfigIOError(String msg) {
		// The exception name is passed as a fixed string, and no cause is ever attached.
		super("ExcpConfigIOError", msg, null);
	}
}
