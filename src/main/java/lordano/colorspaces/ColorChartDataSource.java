package lordano.colorspaces;

/**
 * Has no members.
 */
public class ColorChartDataSource {
}
