package rainbow;

/**
 * Key information filled in by the Sentinel library's RNBOsproGetKeyInfo (native; the library
 * is not shipped, so nothing fills it here).
 */
public class JKeyInfo {
}
