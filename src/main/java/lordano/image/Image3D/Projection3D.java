/*
 * Projects 3D points to 2D screen coordinates and maps screen points back to 3D. Each setter that
 * changes rotation, translation, scale or direction calls updateMatrices, which rebuilds one
 * combined transform and its inverse and caches their top three rows in scalar fields. Callers
 * write a point through setPoint, which runs transformPoint, and read screenX, screenY and depth
 * from the package-visible fields. unproject runs the other way: it fills pointX, pointY and
 * pointZ from screen coordinates and a depth. The instance keeps one current point, so interleaved
 * callers overwrite each other's results.
 */
package lordano.image.Image3D;

final class Projection3D {
	/**
	 * Always -1 or 1, as setDirection enforces. It multiplies the z row of the translation matrix,
	 * so the default -1 mirrors depth.
	 */
	private int direction = -1;
	
	//rotation angles about the x, y and z axes
	private double rotationX = 0.0, rotationY = 0.0, rotationZ = 0.0;
	/**
	 * The screen origin that projected x and y are shifted by. The cos and sin fields cache the
	 * current angles for the matrices and for getRotatedX.
	 */
	private double centerX = 256.0, centerY = 256.0, cosRotationZ, sinRotationZ, cosRotationX, sinRotationX, cosRotationY, sinRotationY;
	private double scaleX = 1, scaleY = 1;
	/**
	 * These 4x4 arrays are allocated once and overwritten on every updateMatrices call, so no
	 * matrices are allocated per change.
	 */
	private double[][] translationMatrix = new double[4][4];
	private double[][] rotationXMatrix = new double[4][4];
	private double[][] rotationYMatrix = new double[4][4];
	private double[][] rotationZMatrix = new double[4][4];
	/**
	 * Intermediate products for the three-step multiplication in updateMatrices; they must be
	 * separate arrays because multiply cannot write into one of its inputs.
	 */
	private double[][] tempMatrix = new double[4][4];
	private double[][] tempMatrix2 = new double[4][4];
	private double[][] transformMatrix = new double[4][4];
	private double[][] inverseMatrix = new double[4][4];
	private double translateX, translateY, translateZ;
	/**
	 * Top three rows of transformMatrix. Row 3 of every matrix built here is 0 0 0 1, so
	 * transformPoint needs only these twelve values.
	 */
	private double transform00, transform01, transform02, transform03, transform10, transform11, transform12, transform13, transform20, transform21, transform22, transform23;  
	private double inverse00, inverse01, inverse02, inverse03, inverse10, inverse11, inverse12, inverse13, inverse20, inverse21, inverse22, inverse23;

	/**
	 * Input and output slots shared by setPoint, transformPoint and unproject; their meaning
	 * depends on which of those ran last.
	 */
	double pointX, pointY, pointZ, screenX, screenY, depth;
	/**
	 * With viewDistance 0 the perspective factor in transformPoint reduces to scaleX, so
	 * projection is orthographic until setViewDistance is called.
	 */
	private double viewDistance = 0, focalLength = 256;
	
	/**
	 * For a 512 by 512 image, centerX and centerY both become 256.5. The matrices are built here
	 * so the cached fields are valid before the first setPoint.
	 */
	Projection3D(int width, int height) {
		centerX = width / 2.0 + 0.5;
		centerY = height / 2.0 + 0.5;
		this.updateMatrices();
	}
	
	protected final void setPoint(Vector3D p) {
		pointX = p.x;
		pointY = p.y;
		pointZ = p.z;
		this.transformPoint();
	}

	protected final void setPoint(Text3D p) {
		pointX = p.x;
		pointY = p.y;
		pointZ = p.z;
		this.transformPoint();
	}
	
	protected final void setPoint(Point3D p) {
		pointX = p.x;
		pointY = p.y;
		pointZ = p.z;
		this.transformPoint();
	}
	
	protected final void setScaleX(double value) {
		scaleX = value;
		updateMatrices();
	}

	/**
	 * Any value of zero or less selects -1 and any positive value selects 1, so the magnitude of
	 * the argument is ignored.
	 */
	protected final void setDirection(int direction) {
		if(direction <= 0)
			this.direction = -1;
		else
			this.direction = 1;
		updateMatrices();
	}
	
	protected final void setScaleY(double value) {
		scaleY = value;
		updateMatrices();
	}
	
	protected final void setRotationZ(double rotationZ) {
		this.rotationZ = rotationZ;
		updateMatrices();
	}
	
	protected final void setRotationY(double rotationY) {
		this.rotationY = rotationY;
		updateMatrices();
	}
	
	protected final void setRotationX(double rotationX) {
		this.rotationX = rotationX;
		updateMatrices();
	}
	
	protected final void setRotation(double rotationX, double rotationY, double rotationZ) {
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
		updateMatrices();
	}

	protected final void setRotationXZ(double rotationX, double rotationZ) {
		this.rotationX = rotationX;
		this.rotationZ = rotationZ;
		updateMatrices();
	}

	protected final double getRotationX() {
		return rotationX;
	}

	protected final double getRotationY() {
		return rotationY;
	}

	protected final double getRotationZ() {
		return rotationZ;
	}
	
	/**
	 * Adds to the current angles instead of replacing them, unlike setRotationXZ.
	 */
	protected final void rotateXZ(double rotationX, double rotationZ) {
		this.rotationX += rotationX;
		this.rotationZ += rotationZ;
		updateMatrices();
	}

	protected final void rotate(double rotationX, double rotationY, double rotationZ) {
		this.rotationX += rotationX;
		this.rotationY += rotationY;
		this.rotationZ += rotationZ;
		updateMatrices();
	}
	
	/**
	 * Stored negated, so the matrix moves the given position to the origin. For example,
	 * setTranslation(5, 0, 0) maps the point (5, 0, 0) to screen x = centerX when no rotation is
	 * set.
	 */
	protected final void setTranslation(double translateX, double translateY, double translateZ) {
		this.translateX = -translateX;
		this.translateY = -translateY;
		this.translateZ = -translateZ;
		updateMatrices();
	}
	
	/**
	 * Rebuilds every matrix from the current angles, translation, scaleY and direction, then
	 * recomputes the inverse. It must run after any change to those fields, or transformPoint and
	 * unproject would use stale values.
	 */
	private void updateMatrices() {
		this.cosRotationX = Math.cos(this.rotationX);
		this.sinRotationX = Math.sin(this.rotationX);
		this.cosRotationY = Math.cos(this.rotationY);
		this.sinRotationY = Math.sin(this.rotationY);
		this.cosRotationZ = Math.cos(this.rotationZ);
		this.sinRotationZ = Math.sin(this.rotationZ);
		
		//Translation
		this.translationMatrix[0][0] = 1.0;
		this.translationMatrix[0][1] = 0.0;
		this.translationMatrix[0][2] = 0.0;
		this.translationMatrix[0][3] = 1.0 * this.translateX;
		this.translationMatrix[1][0] = 0.0;
		this.translationMatrix[1][1] = 1.0;
		this.translationMatrix[1][2] = 0.0;
		this.translationMatrix[1][3] = 1.0 * this.translateY;
		this.translationMatrix[2][0] = 0.0;
		this.translationMatrix[2][1] = 0.0;
		// Only the z axis is scaled here, by direction times scaleY. The translateZ offset is
		// scaled too, so depth = direction * scaleY * (z + translateZ).
		this.translationMatrix[2][2] = 1.0 * this.direction * this.scaleY;
		this.translationMatrix[2][3] = 1.0 * this.direction * this.scaleY * this.translateZ;
		this.translationMatrix[3][0] = 0.0;
		this.translationMatrix[3][1] = 0.0;
		this.translationMatrix[3][2] = 0.0;
		this.translationMatrix[3][3] = 1.0;
		
		//rotationZMatrix
		this.rotationZMatrix[0][0] = this.cosRotationZ;
		this.rotationZMatrix[0][1] = this.sinRotationZ;
		this.rotationZMatrix[0][2] = 0.0;
		this.rotationZMatrix[0][3] = 0.0;
		this.rotationZMatrix[1][0] = -this.sinRotationZ;
		this.rotationZMatrix[1][1] = this.cosRotationZ;
		this.rotationZMatrix[1][2] = 0.0;
		this.rotationZMatrix[1][3] = 0.0;
		this.rotationZMatrix[2][0] = 0.0;
		this.rotationZMatrix[2][1] = 0.0;
		this.rotationZMatrix[2][2] = 1.0;
		this.rotationZMatrix[2][3] = 0.0;
		this.rotationZMatrix[3][0] = 0.0;
		this.rotationZMatrix[3][1] = 0.0;
		this.rotationZMatrix[3][2] = 0.0;
		this.rotationZMatrix[3][3] = 1.0;
		
		//rotationYMatrix
		this.rotationYMatrix[0][0] = this.cosRotationY;
		this.rotationYMatrix[0][1] = 0.0;
		this.rotationYMatrix[0][2] = -this.sinRotationY;
		this.rotationYMatrix[0][3] = 0.0;
		this.rotationYMatrix[1][0] = 0.0;
		this.rotationYMatrix[1][1] = 1.0;
		this.rotationYMatrix[1][2] = 0.0;
		this.rotationYMatrix[1][3] = 0.0;
		this.rotationYMatrix[2][0] = this.sinRotationY;
		this.rotationYMatrix[2][1] = 0.0;
		this.rotationYMatrix[2][2] = this.cosRotationY;
		this.rotationYMatrix[2][3] = 0.0;
		this.rotationYMatrix[3][0] = 0.0;
		this.rotationYMatrix[3][1] = 0.0;
		this.rotationYMatrix[3][2] = 0.0;
		this.rotationYMatrix[3][3] = 1.0;
		
		//rotationXMatrix
		this.rotationXMatrix[0][0] = 1.0;
		this.rotationXMatrix[0][1] = 0.0;
		this.rotationXMatrix[0][2] = 0.0;
		this.rotationXMatrix[0][3] = 0.0;
		this.rotationXMatrix[1][0] = 0.0;
		this.rotationXMatrix[1][1] = this.cosRotationX;
		this.rotationXMatrix[1][2] = this.sinRotationX;
		this.rotationXMatrix[1][3] = 0.0;
		this.rotationXMatrix[2][0] = 0.0;
		this.rotationXMatrix[2][1] = -this.sinRotationX;
		this.rotationXMatrix[2][2] = this.cosRotationX;
		this.rotationXMatrix[2][3] = 0.0;
		this.rotationXMatrix[3][0] = 0.0;
		this.rotationXMatrix[3][1] = 0.0;
		this.rotationXMatrix[3][2] = 0.0;
		this.rotationXMatrix[3][3] = 1.0;
		
		//transformMatrix
		Projection3D.multiply(tempMatrix, rotationZMatrix, translationMatrix);
		Projection3D.multiply(tempMatrix2, rotationYMatrix, tempMatrix);
		Projection3D.multiply(transformMatrix, rotationXMatrix, tempMatrix2);
		this.transform00 = transformMatrix[0][0];
		this.transform01 = transformMatrix[0][1];
		this.transform02 = transformMatrix[0][2];
		this.transform03 = transformMatrix[0][3];
		this.transform10 = transformMatrix[1][0];
		this.transform11 = transformMatrix[1][1];
		this.transform12 = transformMatrix[1][2];
		this.transform13 = transformMatrix[1][3];
		this.transform20 = transformMatrix[2][0];
		this.transform21 = transformMatrix[2][1];
		this.transform22 = transformMatrix[2][2];
		this.transform23 = transformMatrix[2][3];
		
		//inverseMatrix by Gauss-Jordan elimination with partial pivoting
		{
			double[][] invM = inverseMatrix, m = transformMatrix;

			int i, j, k;
			double tmp;
			// Elimination works on a copy, so transformMatrix and its cached fields stay intact.
			double[][] m1 = new double[4][4];
			
			for(i = 0; i < 4; i++) 
				for(j = 0; j < 4; j++)  
					m1[i][j] = m[i][j];

			for (i = 0; i < 4; i++) {
				for (j = 0; j < 4; j++) {
					invM[i][j] = ((i == j) ? 1.0 : 0.0);
				}
			}

			int[] ipiv = new int[4];

			for (i = 0; i < 4; i++) {
				int iMax = i;
				// Picks the row with the largest absolute value in column i, from the diagonal
				// down. Because the test is >=, a later row with an equal value replaces the
				// earlier one.
				double val = Math.abs(m1[i][i]);
				for (j = i + 1; j < 4; j++)
				{
					double val2 = Math.abs(m1[j][i]);
					if(val2 >= val)
					{
						val = val2;
						iMax = j;
					}
				}
				ipiv[i] = iMax;
				// The swap is made in m1 only. The column swaps after elimination use the ipiv
				// record to reorder the result.
				if (i != ipiv[i]) 
					for (j = 0; j < 4; j++)
					{
						tmp = m1[i][j];
						m1[i][j] = m1[ipiv[i]][j];
						m1[ipiv[i]][j] = tmp;
					}
				for (k = 0; k < 4; k++) 
					if (i != k) {
						// This factor makes m1[i][k] zero once column i is added to column k. The
						// same column operation is applied to invM. A zero pivot divides by zero,
						// which with doubles yields infinity or NaN rather than an exception.
						tmp = -m1[i][k] / m1[i][i];
						Projection3D.addScaledColumn(m1, k, k, tmp, i);
						Projection3D.addScaledColumn(invM, k, k, tmp, i); 
					}
			}

			for (i = 0; i < 4; i++) {
				// After elimination only the diagonal of m1 is nonzero, so dividing each column of
				// invM by its pivot finishes the elimination.
				tmp = 1.0 / m1[i][i];
				Projection3D.scaleColumn(invM, i, tmp);
			}
			// Column swaps are applied in reverse order of the row swaps (k = 3 down to 0) to
			// reorder the columns of invM.
			for (i = 0; i < 4; i++) {
				k = 4 - i - 1;
				if (k != ipiv[k])
					for (j = 0; j < 4; j++)
					{
						tmp = invM[j][k];
						invM[j][k] = invM[j][ipiv[k]];
						invM[j][ipiv[k]] = tmp;
					}
			}
		}
		
		this.inverse00 = inverseMatrix[0][0];
		this.inverse01 = inverseMatrix[0][1];
		this.inverse02 = inverseMatrix[0][2];
		this.inverse03 = inverseMatrix[0][3];
		this.inverse10 = inverseMatrix[1][0];
		this.inverse11 = inverseMatrix[1][1];
		this.inverse12 = inverseMatrix[1][2];
		this.inverse13 = inverseMatrix[1][3];
		this.inverse20 = inverseMatrix[2][0];
		this.inverse21 = inverseMatrix[2][1];
		this.inverse22 = inverseMatrix[2][2];
		this.inverse23 = inverseMatrix[2][3];
	}

	/**
	 * Applies the cached affine rows, then perspective, then the screen offset. For example, with
	 * no rotation or translation, scaleX 1, viewDistance 0 and a 512-wide image, the point (10, 0,
	 * 0) lands at screenX 266.5.
	 */
	private final void transformPoint() {
		double perspective;

		this.screenX = this.transform00*this.pointX + this.transform01*this.pointY + this.transform02*this.pointZ + this.transform03;
		this.screenY = this.transform10*this.pointX + this.transform11*this.pointY + this.transform12*this.pointZ + this.transform13;
		this.depth = this.transform20*this.pointX + this.transform21*this.pointY + this.transform22*this.pointZ + this.transform23;

		// Points with positive depth shrink and points with negative depth grow. With focalLength
		// 256 and viewDistance 1, depth -5 gives 256 / 251, about 1.02. If focalLength +
		// viewDistance * depth is zero, the result is infinite.
		perspective =  this.focalLength * this.scaleX / (this.focalLength + this.viewDistance * this.depth);
		this.screenX = perspective * this.screenX + this.centerX;
		this.screenY = perspective * this.screenY + this.centerY;
	}
	
	private static void scaleColumn(double[][] matrix, int column, double factor) {
		int i;
		for (i = 0; i < 4; i++) {
			matrix[i][column] *= factor;
		}
	}

	private static void addScaledColumn(double[][] matrix, int destinationColumn, int sourceColumn, double factor, int iPivotColumn) {
		int i;
		for (i = 0; i < 4; i++) {
			// Called with the same destination and source column, so column k gains factor times
			// the pivot column i in each of the four rows.
			matrix[i][destinationColumn] = matrix[i][sourceColumn] + factor * matrix[i][iPivotColumn];
		}
	}
	
	/**
	 * result is zeroed and accumulated while a and b are still read, so it must not be the same
	 * array as either input.
	 */
	private static void multiply(double[][] result, double[][] a, double[][] b) {
		for(int i = 0; i < 4; i++)
			for(int j = 0; j < 4; j++) {
				result[i][j] = 0;
				for(int k = 0; k < 4; k++) {
					result[i][j] += a[i][k] * b[k][j];
				}
			}
	}

	final void setPoint(int[] coordinates) {
		pointX = coordinates[0];
		pointY = coordinates[1];
		pointZ = coordinates[2];
		transformPoint();
	}

	/**
	 * Applies only the z rotation to the current input point, ignoring translation, the x and y
	 * rotations and the perspective.
	 */
	final double getRotatedX() {
		return this.pointX * this.cosRotationZ + this.pointY * this.sinRotationZ;
	}

	final void unproject(int[] coordinates) {
		double factor;
		screenX = coordinates[0];
		screenY = coordinates[1];
		depth = coordinates[2];
		// Inverts transformPoint's perspective: the screen offset is removed and the scaling is
		// undone using the given depth, which must be the transformed depth that transformPoint
		// produced. The inverse rows then map back to world coordinates. A scaleX of 0 makes this
		// divide by zero.
		factor = (focalLength + viewDistance * depth) / (focalLength * scaleX);
		screenX = (screenX - centerX) * factor;
		screenY = (screenY - centerY) * factor;

		pointX = inverse00 * screenX + inverse01 * screenY + inverse02 * depth + inverse03;
		pointY = inverse10 * screenX + inverse11 * screenY + inverse12 * depth + inverse13;
		pointZ = inverse20 * screenX + inverse21 * screenY + inverse22 * depth + inverse23;
	}

	protected final double getScaleX() {
		return scaleX;
	}

	protected final double getScaleY() {
		return scaleY;
	}

	protected final int getDirection() {
		return direction;
	}

	/**
	 * No matrix rebuild is needed here, because viewDistance and focalLength are read only in
	 * transformPoint and unproject.
	 */
	public final void setViewDistance(double viewDistance) {
		this.viewDistance = viewDistance;
	}

	public final void setFocalLength(double focalLength) {
		this.focalLength = focalLength;
	}

	public final double getViewDistance() {
		return viewDistance;
	}

	public final double getFocalLength() {
		return focalLength;
	}
}
