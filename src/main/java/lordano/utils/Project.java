package lordano.utils;

import java.io.Serializable;

import lordano.core.Ellipsometry.FilmStack;

/**
 * A saved work project: the film stack, the results cache, a name and a comment.
 * Stored whole in the project store (DbManager "Project").
 */
public class Project implements Serializable {
    /**
     * Kept fixed so stored projects still deserialize while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private FilmStack m_filmStack;
    private Cache m_cache;
    private String m_name;
    private String m_comment;

    public Project(FilmStack fs, Cache cache, String name) {
        // The project keeps a clone of fs rather than the caller's object.
        m_filmStack = copy(fs);
        // The cache is kept by reference and is not copied.
        m_cache = cache;
        m_name = name;
    }

    /** The stack as it was saved: each load gives its own copy, so edits in the window leave the project as saved. */
    public FilmStack getFilmStack() { return copy(m_filmStack); }
    public Cache getCache() { return m_cache; }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public String getComment() { return m_comment; }
    public void setComment(String comment) { m_comment = comment; }

    private static FilmStack copy(FilmStack fs) {
        if (fs == null) return null;
        try {
            return (FilmStack) fs.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception becomes an unchecked one, so the constructor and
            // getFilmStack() fail outright instead of storing or returning null.
            throw new IllegalStateException(e);
        }
    }
}
