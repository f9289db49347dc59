package lordano.utils.table;

/**
 * Renderer of the selected parameters tables: parameter names as row headers, values on striped
 * rows.
 */
public class ParameterTableCellRenderer extends MaterialTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public ParameterTableCellRenderer() {
        // Rendering comes entirely from MaterialTableCellRenderer. Only the label passed here
        // differs.
        super("Parameter");
    }
}
