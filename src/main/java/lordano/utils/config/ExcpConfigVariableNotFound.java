package lordano.utils.config;

import lordano.utils.LordaNoException;

/**
 * Unchecked: a configuration key has neither a value nor a default; info holds the key.
 */
public class ExcpConfigVariableNotFound extends LordaNoException {
	/**
	 * The key is handed to the base exception as its info value.
	 */
	public ExcpConfigVariableNotFound(String key) {
		super("ExcpConfigVariableNotFound", "Configuration variable not found", key);
	}
}
