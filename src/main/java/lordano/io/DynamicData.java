package lordano.io;

import java.io.Serializable;
import java.util.List;

import lordano.core.Ellipsometry.FilmStack;

/**
 * Holds a data list together with its film stack
 */
public class DynamicData implements Serializable {

    private FilmStack m_flm;
    private List m_data;
    /**
     * serial version UID
     *
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = -6576983560608512385L;

    /**
     * The list is kept by reference, not copied.
     */
    public DynamicData(List data, FilmStack flm) {
        m_data = data;
        m_flm = flm;
    }

    public List getData() {
        return m_data;
    }

    public FilmStack getFilmstack() {
        return m_flm;
    }
}
