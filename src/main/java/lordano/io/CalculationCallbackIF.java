package lordano.io;

import lordano.core.Ellipsometry.FilmStack;

// callback to update recipe fil stack data for now
public interface CalculationCallbackIF {
	
	/**
	 * Called with the film stack to store in the recipe.
	 */
	void updateFilmstack(FilmStack film);

}
