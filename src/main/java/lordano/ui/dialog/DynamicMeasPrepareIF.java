package lordano.ui.dialog;

import lordano.core.Ellipsometry.FilmStack;

/**
 * Interface for preparing a dynamic measurement: film stack and recipe selection
 *
 */
public interface DynamicMeasPrepareIF extends DynamicMeasurementConstantsIF {

    /**
     * set the filmstack for the recipe
      * @param fs
     */
    public void setFilmstack(FilmStack fs);


    /**
     * Set the recipe to fetch and
     * initialize
     *
     * @param recipe
     *            the string of the recipe
     */
    void setRecipe(String recipe);


    /**
     * Name suggests a getter, but it returns void; any result must reach the caller by another
     * route.
     */
    void getRecipesList();

}
