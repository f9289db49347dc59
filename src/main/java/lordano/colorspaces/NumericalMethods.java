package lordano.colorspaces;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * The NumericalMethods class is a collection of static methods for
 * common numerical tasks, including interpolation, statistics, and
 * integration.
 **/

public class NumericalMethods {

  /**
   * Returns whichever of the bracketing pair from findNearestElementLessThan lies closer to value;
   * on a tie the higher index wins. The array must hold at least two elements and be monotonic.
   */
  public static int findNearestElement(double best[], double value) {
    int bestIndex1 = findNearestElementLessThan(best, value);
    if(!(best[best.length - 1] > best[0])) {bestIndex1--;}
    int bestIndex2 = bestIndex1+1;
    if(bestIndex2 >= best.length) {
      return bestIndex1;
    }
    double bestValue1 = best[bestIndex1];
    double bestValue2 = best[bestIndex2];
    double bestDiff1 = Math.abs(bestValue1 - value);
    double bestDiff2 = Math.abs(bestValue2 - value);
    if(bestDiff1 < bestDiff2) {
      return bestIndex1;
    }
    else {
      return bestIndex2;
    }
  }

  /** Finds the largest element of the array best that is less than
      then the specified value. **/
  public static int findNearestElementLessThan(double best[], double value) {
    // Direction is taken from the end points only, so the array must be monotonic. With one
    // element first and last are both 0 and the loop never ends; an empty array throws on
    // best[-1].
    int first = 0; int last = best.length - 1;
    boolean increasing = (best[last] > best[first]);
    // Keeps value between best[first] and best[last]; stops when they are adjacent. A value
    // outside the range still ends at the first or last pair, so the result is clamped, never -1
    // or length.
    while(last - first != 1) {
      int middle = (last + first) >> 1;
      boolean greater = (value > best[middle]);
      if(greater == increasing) {first = middle;}
      else {last = middle;}
    }
      // For a decreasing array the smaller element sits at the higher index, so last is returned
      // instead of first.
      if(increasing) {
	return first;
      }
      else {
	return last;
      }
  }

  /** Finds the smallest element of the array best that is greater
      then the specified value. **/
  public static int findNearestElementGreaterThan(double best[], double value) {
    // Same bisection as findNearestElementLessThan; only the end chosen from the final adjacent
    // pair differs.
    int first = 0; int last = best.length - 1;
    boolean increasing = (best[last] > best[first]);
    while(last - first != 1) {
      int middle = (last + first) >> 1;
      boolean greater = (value > best[middle]);
      if(greater == increasing) {first = middle;}
      else {last = middle;}
    }
      if(increasing) {
	return last;
      }
      else {
	return first;
      }
  }
// if value greater than yk -> index is above k
// if value less than or equal to yk -> insert here

  /** Uses binary search to find the upper bound index for the
      insertion of 'value' into the increasing array.  Variable 'n' is
      a less-than index, not necessarily the size of the array.
      Looks for first value 'greater than' value. **/
  public static int binarySearch(double vector[], double value, 
				 int n) {
    // Only indices below n are searched, so a prefix of the array can be used. For n <= 0 the
    // answer is 0.
    int high = n-1;  //maximum index is highest array size
    int low = 0;     //minimum index
    if (high < 0) return 0;

    // While we haven't been reduced down to a unique answer....
    while (high > low) {            
      int mid=((high+low)/2);//find a guess at the halfway point
      if (value > vector[mid])//if greater than axis value then we need to search upwards empirically
        low = mid+1;
      else//we don't know but we might need to search downwards
        high =mid;
    }
	
    // Loop leaves low at the first element >= value within the prefix; if even that is smaller,
    // step one past it, but never beyond n-1. Example: vector {1,2,3}, n=3, value 5 gives 2, not
    // 3.
    if (value > vector[low] && low != n-1) {
      return(low+1);
    }
    else {
      return(low);
    }
  }

  /**
   * Ties keep the earliest index. An empty array throws on values[0].
   */
  public static int findSmallestElement(double[] values) {
    int index = 0;
    double min = values[0];
    for(int k = 1; k < values.length; k++) {
      if(values[k] < min) {
	index = k;
	min = values[index];
      }
    }
    return index;
  }

  /**
   * Ties keep the earliest index; min holds the running maximum despite its name.
   */
  public static int findLargestElement(double[] values) {
    int index = 0;
    double min = values[0];
    for(int k = 1; k < values.length; k++) {
      if(values[k] > min) {
	index = k;
	min = values[index];
      }
    }
    return index;
  }

  public static double average(double[] values) {
    return average(values, 0, values.length - 1);
  }

  /**
   * Both ends are inclusive and may be given in either order; average(v,3,1) equals
   * average(v,1,3).
   */
  public static double average(double[] values, int start, int end) {
    double sum = 0;

    int temp;
    if(end < start) {
      temp = start;
      start = end;
      end = temp;
    }

    for(int k = start; k <= end; k++) {
      sum += values[k];
    }
    return sum / (end - start + 1);
  }




  /** Population standard deviation (divides by n) **/
  public static double standardDeviation(double[] values) {
    return standardDeviation(values,0,values.length-1);
  }

  /**
   * Uses the one-pass form E[x^2] - mean^2. Rounding can push this slightly below zero for
   * near-constant data, hence the clamp to 0.
   */
  public static double standardDeviation(double[] values, int start, int end) {
    double mean = 0;
    double ssquared = 0;

    int temp;
    if(end < start) {
      temp = start;
      start = end;
      end = temp;
    }

    for(int k = start; k <= end; k++) {
      mean += values[k];
      ssquared += values[k] * values[k];
    }
    int n = end-start+1;
    mean/=n;
    double variance = ssquared/n - mean * mean;
    if(variance > 0) {
      return Math.sqrt(variance);
    }
    else {
      return 0;
    }
  }

  /**
   * Population standard deviation of the y values between the
   * insertion indices of startX and endX in x.
   *
   * @param x Sorted vector of x values.
   * @param y Vector of y values.
   * @param startX Lower limit.
   * @param endX Upper limit.
   */
  public double standardDeviation(double x[], double y[], double startX,
				    double endX) {
    // The upper insertion index is capped at the last element, so an endX above every x stops at
    // the end of y.
    return standardDeviation(y, 
	    findInsertionIndex(x, startX),
	    Math.min(findInsertionIndex(x, endX), x.length - 1)
	);
  }
  

  /**
   * Returns 0 for n == 0, so computeCombinations(0,0) is 0 rather than 1. Negative k is not
   * checked.
   */
  public static long computeCombinations(int n, int k){

    // this is "n choose k"
    // = n! / (k! * (n - k)!)

    //cancel smallest range of n!
    if(k > n) {return 0;}
    if(n == 0) {return 0;}
    // Uses the symmetry C(n,k)=C(n,n-k) so the shorter product is taken. Example: C(5,2) -> k=3,
    // prod=1*4/1=4, then 4*5/2 gives 10.
    if (k<n-k) k=n-k;
    long prod=1;
    // Each step multiplies then divides, so prod stays an exact binomial coefficient and only
    // grows with the result.
    for (int i=1;i<=n-k;i++) prod=prod*(k+i)/i;
    return prod;
  }


  /**
   * Product of the k terms (n-k+1)..n; P(5,2)=4*5=20. k=0 gives 1, but n == 0 gives 0.
   */
  public static long computePermutations(int n, int k) {

    if(k > n) {return 0;}
    if(n == 0) {return 0;}

    long prod = 1;
    long sum = n - k + 1;
    while(sum <= n) {
      prod *= sum;
      sum++;
    }
    return prod;
  }




  /**
   * Definite integral of discrete data: x values specified in x,
   * corresponding y values specified in y.  The limits of integration
   * are the insertion indices of startX and endX in x, clamped to the
   * array.  Integration method is specified in parameter 'method',
   * where 1 is the rectangle rule, 2 is the trapezoid rule, and 3 is
   * Simpson's rule; any other value gives 0.
   *
   * @param x Sorted vector of x values.
   * @param y Vector of y values.
   * @param startX Lower limit for integration.
   * @param endX Upper limit for integration.
   * @param method Method for integration. 1 is rectangle rule,
   *     2 is trapezoid rule, and 3 is Simpson's rule.
   */

  public double integrate(double x[], double y[], double startX,
			  double endX, int method) {
    int start = findInsertionIndex(x, startX);
    int end = findInsertionIndex(x, endX);
    if(start < 0) {start = 0;}
    // Every interval k reads x[k+1], so end is capped at x.length-2. Note start and end are
    // interval indices, not points.
    if(end >= x.length - 1) {end = x.length - 2;}
    return integrate(x, y, start, end, method);
  }

  /**
   * Definite integral of discrete data: x values specified in x,
   * corresponding y values specified in y. The intervals summed are
   * those starting at indices start through end.  Integration method
   * is specified in parameter 'method', where 1 is the rectangle rule,
   * 2 is the trapezoid rule, and 3 is Simpson's rule; any other value
   * gives 0.
   *
   * @param x Vector of x values.
   * @param y Vector of y values.
   * @param start Starting index in vector array.
   * @param end Ending index in vector array.
   * @param method Method for integration. 1 is rectangle rule,
   *     2 is trapezoid rule, and 3 is Simpson's rule.
   */
  public static double integrate(double x[], double y[], 
					  int start, int end, int method) {
    double result = 0.0;
    int k = 0;

    switch(method) {

    // Each interval k uses y[k] over [x[k], x[k+1]], so end must be at most x.length-2.
    case 1: // Left rectangle rule
      for(k = start; k <= end; k++) {
        result += y[k] * (x[k + 1] - x[k]);
      }
      break;

    case 2: // Trapezoid rule
      for(k = start; k <= end; k++) {
        result += (.5 * y[k] + .5 * y[k + 1]) *
          (x[k + 1] - x[k]);
      }
      break;

    // Reads y[k+2], so the loop stops at y.length-3 to stay within the array bound, even when
    // the other overloads pass x.length-2. Intervals are stepped by one, not two.
    case 3: // Simpson's 1/3
      for(k = start; k <= end && k <= y.length - 3; k++) {
        result += (0.3333333333333333 * y[k] + 1.3333333333333333 * y[k + 1] +
                   0.3333333333333333 * y[k + 2]) *
          (x[k + 1] - x[k]) / 2.0;
      }
      break;
    }
    return result;
  }

  /** Computes integral of discrete data: x values specified in x,
      corresponding y values specified in y.  Integration method is
      specified in parameter 'method', where 1 is the rectangle rule,
      2 is the trapezoid rule, and 3 is Simpson's rule. **/

  public static double integrate(double x[], double y[], int method) {
    // Covers every interval from 0 to x.length-2; needs x.length >= 2 for a non-empty sum.
    return integrate(x, y, 0, x.length - 2, method);
  }


  /**
   * Evaluates a polynomial with the coefficients of "coeff" at the point
   * x.  The 0th element of coeff is the coefficient of the 0th power of
   * x, etc.
   */
  public static double evaluatePolynomial(double x, double coeff[]) {
    double toReturn = 0;
    
    if (coeff!=null){
      for (int i=0; i<coeff.length;i++) {
        // Math.pow per term rather than Horner's scheme; an empty coeff array gives 0.
        toReturn += coeff[i]*Math.pow(x,i);
      }
    
    return toReturn;
    }
    else throw new IllegalArgumentException("Unable to evaluate the polynomial in " +
                                            "method evaluatePolynomial. Null coefficient array input detected.");
  }


  /** Index of value in the sorted array, or the index where it would be inserted. **/
  private static int findInsertionIndex(double[] sorted, double value) {
    // Arrays.binarySearch returns -(insertionPoint)-1 when absent; adding 1 and negating recovers
    // the insertion point. Example: -3 becomes 2. With duplicates any matching index may be
    // returned.
    int index = Arrays.binarySearch(sorted, value);
    if(index < 0) {
      index++;
      index = -index;
    }
    return index;
  }



  /**------------------------------------------------------------------
   * cubicSpline
   *
   * Fits cubic spline to data (xData, yData) and returns interpolated
   * points.
   *------------------------------------------------------------------*/
  public double[] cubicSpline(double xIn[], double yIn[],
			      double xOut[]) {

    int index, i;
    double[] xData, yData, m, u;
    double sigma, h, A, B;
    double xLow, xHigh;
    double[] yOut = new double[xOut.length];

    double p, qn, un;

    xData = xIn;
    yData = yIn;

    // n is the last data index; at least two points are needed for the boundary terms.
    int n = xData.length - 1;
    u = new double[n + 1];
    m = new double[n + 1];

    /* "u" is used here as a scratch space to save computing time while
       solving the tridiagonal matrix for the spline fit. */

    // Set the lower boundary condition: first derivative equal to 0.0
    m[0] = -0.5;
    // Lower-end term with zero end slope; m is first used as the elimination multiplier and later
    // overwritten with second derivatives.
    u[0] = (3.0 / (xData[1] - xData[0])) *
      ((yData[1] - yData[0]) / (xData[1] - xData[0]));

    // Fill the matrix with the diagonals
    for(i = 1; i < n; i++) {
      sigma = (xData[i] - xData[i-1]) / (xData[i+1] - xData[i-1]);
      p = sigma * m[i-1] + 2.0;
      m[i] = (sigma - 1.0) / p;            // Diagonals
      u[i] = (yData[i+1] - yData[i]) / (xData[i+1] - xData[i])
        - (yData[i] - yData[i-1]) / (xData[i] - xData[i-1]);
      u[i] = (6.0 * u[i] / (xData[i+1] - xData[i-1])
              - sigma * u[i-1]) / p;
    }

    // Now for the upper boundary condition
    qn = 0.5;
    un = (3.0 / (xData[n] - xData[n-1])) *
      (0.0 - (yData[n] - yData[n-1]) / (xData[n] - xData[n-1]));
    // Upper end also has zero slope, mirroring the lower boundary; m[n] now holds the final second
    // derivative.
    m[n] = (un - qn * u[n-1]) / (qn * m[n-1] + 1.0);

    // Do the backward substitution
    for(i = n-1; i >= 0; i--) {
      // Back substitution must run from high to low index because each m[i] needs the already
      // solved m[i+1].
      m[i] = m[i] * m[i+1] + u[i];
    }

    for(i = 0; i < xOut.length; i++) {

      /*------------------------------------------
        Perform the spline fit using (xData, yData), m
        for the function value on interval xLow < xOut[i] <= xHigh
        and return yOut[i] = S(xOut[i]).
        ------------------------------------------*/

      // check to see if the point's on the upper boundary
      index = findInsertionIndex(xData, xOut[i]);
      if(index > 0 && (index == xData.length || xOut[i] < xData[index])) {index--;}
      // Points at or beyond the last knot take the last y value; points below the first knot get
      // index 0 and are extrapolated by the first cubic.
      if(index >= xData.length - 1) {
        yOut[i] = yData[xData.length - 1];
      }
      else {
        // check to see if we return 0 because we have a degenerate
        // interval

        if(xData[index + 1] - xData[index] > 1.0E-9) {
          xLow = xData[index];
          xHigh = xData[index+1];
          h = xHigh - xLow;
          A = (xHigh - xOut[i]) / h;
          B = (xOut[i] - xLow) / h;

          // Standard cubic spline form: linear blend plus a curvature correction from the second
          // derivatives at both knots.
          yOut[i] = A * yData[index] + B * yData[index+1] +
            ((A*A*A - A) * m[index] +
             (B*B*B - B) * m[index+1]) * (h*h) / 6.0;
        }
        else {
          yOut[i] = 0.0;
        }
      }
    }

    return yOut;
  }


  /**
   * Return a double array representing the destination points for the
   * piecewise linear interpolation of source points "x" and
   * "y". Points are found at "newx". Any x or y values that help define a
   * linear segment that has zero length is discarded.
   * */
  public static double[] linearSpline(double[] x, double[] y, double[] newx) {

    double[] newy = new double[newx.length];

    if(x.length == 0) {

      // Return an array with zero length if the source array has zero length.
      newy = new double[0];
    }
    else if(x.length == 1) {

      // Return the same y value for each new x if the source points
      // have only one element.
      for(int k = 0; k < newy.length; k++) {
	newy[k] = y[0];
      }
    }
    else if(x[0] < x[x.length - 1]) {
      for(int k = 0; k < newx.length; k++) {
	// Clamped to 0..x.length-2 by findNearestElementLessThan, so out-of-range points fall into the
	// end branches.
	int lowerIndex = findNearestElementLessThan(x, newx[k]);

	if(lowerIndex == 0) {

	  // Use local linear slope instead of a cubic spline to
	  // stay within the "safe" region (y values remain within
	  // data).  Find the first non-vertical slope (or set to
	  // horizontal) and then just make a line parallel to the
	  // first point.
	  double slope = 0;
	  // Skips zero-width segments so the slope divisor is never zero; if all are zero width the
	  // slope stays 0 and the result is flat.
	  for(int l = 0; l < x.length - 1; l++) {
	    if(x[l + 1] == x[l]) {

	      // Vertical lines skipped.
	    }
	    else {
	      slope = (y[l + 1] - y[l]) / (x[l + 1] - x[l]);
	      break;
	    }
	  }
	  double deltax = x[0] - newx[k];
	  newy[k] = y[0] - (deltax * slope);
	}
	else if(x.length - 2 == lowerIndex) {

	  // Use local linear slope instead of a cubic spline to
	  // stay within the "safe" region (y values remain within
	  // data).  Find the first non-vertical slope (or set to
	  // horizontal) and then just make a line parallel to the
	  // last point.
	  double slope = 0;
	  for(int l = x.length - 2; l >= 0; l--) {
	    if(x[l + 1] == x[l]) {

	      // Vertical lines skipped.
	    }
	    else {
	      slope = (y[l + 1] - y[l]) / (x[l + 1] - x[l]);
	      break;
	    }
	  }
	  double deltax = newx[k] - x[x.length - 1];
	  newy[k] = y[x.length - 1] + (deltax * slope);
	}
	else {
	  double deltax = x[lowerIndex + 1] - x[lowerIndex];
	  // weight is 1 at the lower knot and 0 at the upper one. Example: knots 2 and 4, newx 3 gives
	  // weight 0.5.
	  double weight = (x[lowerIndex + 1] - newx[k]) / deltax;
	  newy[k] = (weight * y[lowerIndex]) +
	    ((1 - weight) * y[lowerIndex + 1]);
	}
      }
    }
    else {
      // Decreasing source x takes this branch; greaterIndex marks the bracket start at the larger
      // x.
      for(int k = 0; k < newx.length; k++) {
	int greaterIndex = findNearestElementGreaterThan(x, newx[k]);
	if(greaterIndex == 0) {

	  // Use local linear slope instead of a cubic spline to
	  // stay within the "safe" region (y values remain within
	  // data).  Find the first non-zero slope (or set to
	  // horizontal) and then just make a line parallel to the
	  // first point.

	  double slope = 0;
	  for(int l = 0; l < x.length - 1; l++) {
	    if(x[l + 1] == x[l]) {

	      // Vertical lines skipped
	    }
	    else {
	      slope = (y[l] - y[l + 1]) / (x[l] - x[l + 1]);
	      break;
	    }
	  }
	  double deltax = newx[k] - x[0];
	  newy[k] = y[0] + (deltax * slope);
	}
	else if(x.length - 2 == greaterIndex) {

	  // Use local linear slope instead of a cubic spline to
	  // stay within the "safe" region (y values remain within
	  // data).  Find the first non-zero slope (or set to
	  // horizontal) and then just make a line parallel to the
	  // last point.

	  double slope = 0;
	  for(int l = x.length - 2; l >= 0; l--) {
	    if(x[l + 1] == x[l]) {

	      // Vertical lines skipped.
	    }
	    else {
	      slope = (y[l] - y[l + 1]) / (x[l] - x[l + 1]);
	      break;
	    }
	  }
	  double deltax = x[x.length - 1] - newx[k];
	  newy[k] = y[x.length - 1] - (deltax * slope);
	}
	else {
	  // deltax is positive because x decreases from greaterIndex to greaterIndex+1.
	  double deltax =  x[greaterIndex] - x[greaterIndex + 1];
	  double weight = (x[greaterIndex] - newx[k]) / deltax;
	  newy[k] = (weight * y[greaterIndex + 1]) +
	    ((1 - weight) * y[greaterIndex]);
	}
      }
    }
    return newy;
  }

  public static Point2D computeIntersection(Point2D p1, Point2D p2,
					    Point2D p3, Point2D p4) {
    double xA = p1.getX();
    double xB = p2.getX();
    double xC = p3.getX();
    double xD = p4.getX();
    double yA = p1.getY();
    double yB = p2.getY();
    double yC = p3.getY();
    double yD = p4.getY();
   
    // Exact comparison of the cross product; nearly parallel segments pass and can give very large
    // r and s.
    if ((yD-yC)*(xB-xA)==(xD-xC)*(yB-yA)){
      // parallel or collinear segments: no single intersection
      return null;
    }

    // r is the position along p1-p2 and s along p3-p4, both in 0..1 inside the segments.
    double r = ((xD-xC)*(yA-yC)-(yD-yC)*(xA-xC))/((yD-yC)*(xB-xA)-(xD-xC)*(yB-yA));
    double s = ((xB-xA)*(yA-yC)-(yB-yA)*(xA-xC))/((yD-yC)*(xB-xA)-(xD-xC)*(yB-yA));

    // Both parameters must lie in [0,1], so only segments that touch are reported, endpoints
    // included.
    if ((r<0)||(r>1)||(s<0)||(s>1)) {
      return null;
    }

    return new Point2D.Double(xA+r*(xB-xA),yA+r*(yB-yA));
  }

  public static double[] derivative(double[] x, 
                                    double[] y, 
                                    int order){
    if(x.length != y.length) {
      throw new IllegalArgumentException("Array lengths must match and do not ("+y.length+" != "+x.length);
    }
    if(order <= 0) {
      throw new IllegalArgumentException("Order must be > 0, was "+order);
    }

    double[] toReturn=new double[x.length];
    System.arraycopy(y,0,toReturn,0,y.length);

    // Repeated forward differences in place. The last element takes the backward difference,
    // which equals its neighbour's forward difference, so each pass uses a derivative value there.
    for (int i=order;i>0;i--) {
      for (int j=0;j<x.length-1;j++) {
        toReturn[j] = (toReturn[j+1]-toReturn[j])/(x[j+1]-x[j]);
      }
      if (x.length > 1) toReturn[x.length-1] = toReturn[x.length-2];
    }
    return toReturn;
  }

  public static double[] twoSidedDerivative(double[] x, 
                                            double[] y,
                                            int order){
    if(x.length != y.length) {
      throw new IllegalArgumentException("Array lengths must match and do not ("+y.length+" != "+x.length);
    }
    if(order <= 0) {
      throw new IllegalArgumentException("Order must be > 0, was "+order);
    }

    double[] toReturn=new double[x.length];
    // End points use one-sided differences; needs at least two samples.
    toReturn[0]=(y[1]-y[0])/(x[1]-x[0]);
    toReturn[x.length-1]=(y[x.length-1]-y[x.length-2])/(x[x.length-1]-x[x.length-2]);

    // Interior points 1..length-2 each get a central difference.
    for (int j=1;j<x.length-1;j++) {
      toReturn[j] = 0.5*((y[j+1]-y[j])/(x[j+1]-x[j])+
                          (y[j]-y[j-1])/(x[j]-x[j-1]));
    }
    if (--order>0) {
      // Each higher order reapplies the first-order operator to the previous result.
      toReturn=twoSidedDerivative(x,toReturn,order);
    }
    return toReturn;
  }


  public static double[] twoSidedDerivative(double[] x,
                                            double[] y) {
    if(x.length != y.length) {
      throw new IllegalArgumentException("Array lengths must match and do not ("+y.length+" != "+x.length);
    }
    double[] toReturn=new double[x.length];
    
    toReturn[0]=(y[1]-y[0])/(x[1]-x[0]);
    toReturn[x.length-1]=(y[x.length-1]-y[x.length-2])/(x[x.length-1]-x[x.length-2]);

    // Same loop bound as the recursive version, so every interior point gets a central difference.
    for (int j=1;j<y.length-1;j++) {
      toReturn[j] = 0.5*((y[j+1]-y[j])/(x[j+1]-x[j])+
                          (y[j]-y[j-1])/(x[j]-x[j-1]));
    }
    return toReturn;
  }




  /**
   * Performs linear interpolation and returns the interpolated dependent variable
   * corresponding to the specified independent variable.  The linear interpolation
   * is performed between the two provided sets of independent/dependent variable
   * pairs.
   * 
   * @param arg  the independent variable for which the dependent variable must be
   *             interpolated.
   * @param ind0 one of the values of the independent variable between which
   *             interpolation must be performed.
   * @param ind1 the other value of the independent variable between which
   *             interpolation must be performed.
   * @param dep0 the value of the dependent variable that corresponds to the value
   *             of ind0 (the first independent variable).
   * @param dep1 the value of the dependent variable that corresponds to the value
   *             of ind1 (the second independent variable).
   * 
   * @return  the value of the dependent variable that corresponds to the value arg
   *          of the independent variable arg.
   */
  public static double linearInterpolation (double arg,
                                            double ind0, double ind1,
                                            double dep0, double dep1) {
    // The line goes through (ind1,dep1); arg outside [ind0, ind1] extrapolates.
    if (ind0-ind1 != 0) 
      return ( (dep0-dep1) / (ind0-ind1) ) * (arg-ind1) + dep1;
    else 
      throw new IllegalArgumentException("Division by zero.  Cannot find slope " +
                                         "of regression line for two data points " +
                                         "with identical x values.");
  }











  /** Computes standard deviation over interval of discrete data: x
      values specified in x, corresponding y values specified in y. **/

  public static double standardDeviationOnInterval(double x[], double y[], double start,
						   double end) {
    // Indices are clamped to the array, so limits outside the data use the end points.
    int index1 = NumericalMethods.findNearestElementLessThan(x, start);
    int index2 = NumericalMethods.findNearestElementGreaterThan(x, end);

      double sigma = standardDeviation(y, index1, index2);
      return sigma;
  }

}
