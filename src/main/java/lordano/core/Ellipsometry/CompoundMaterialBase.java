package lordano.core.Ellipsometry;

import lordano.core.Math.Parameter;

/**
 * Base class for compound materials
 */
public abstract class CompoundMaterialBase extends ParamMaterialBase
		implements Cloneable {

	private static final long serialVersionUID = 1610672356609650518L;

	/**
	 * Prefix for component names; exportText checks names for it.
	 */
	public static final String C_PREFIX = "C_"; // common prefix for all CompoundMaterialBase's components

	public CompoundMaterialBase(CompoundMaterialBase other) {
		super(other);
	}

	public CompoundMaterialBase() {
		super();
	}

	/**
	 * Returns parameter which describe material composition.
	 * @param compIndex is used only for multiple volume fraction materials (like structures)
	 */
	public abstract Parameter getFv(int compIndex);

	/**
	 * Sets the value of the material composition.
	 * @param compIndex is used only for multiple volume fraction materials (like structures)
	 */
	public abstract void setFv(int compIndex, double vf);

	/** Clones itself */
	public Object clone() throws CloneNotSupportedException {
		// Adds no copying of its own; subclasses deep-copy their own state.
		CompoundMaterialBase copy = (CompoundMaterialBase) super.clone();
		return copy;
	}

}
