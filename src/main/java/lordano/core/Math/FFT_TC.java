/*
 * Computes real-input fast Fourier transforms of one fixed length by splitting that length into
 * factors and running one butterfly pass per factor. The constructor factors the size, moves the
 * single possible 2 to the front of the list, and fills a shared table of cosine and sine pairs
 * laid out block by block for each factor. forward walks the factors from last to first and
 * backward walks them first to last. Both bounce the data between a clone of the input and a
 * scratch array, and an integer flag records which of the two holds the current result. Factors 2,
 * 3, 4 and 5 have fixed passes; any other factor goes through a generic pass.
 */
package lordano.core.Math;

import java.io.Serializable;

import lordano.utils.Constants;
import lordano.utils.LordaNoException;

/** Mixed radix FFT of real data, with passes for the factors 2, 3, 4, 5 and a generic pass for other factors */
public class FFT_TC implements Serializable, Cloneable 
{
	static final long serialVersionUID = 3953178093789121094L;

	/** 
	 * Array to hold the cosine and sine twiddle factors. 
	 */
	private double[] twiddles;
	
	/** 
	 * Array to hold the factorization of the data set size. 
	 */
	private int[] factors;
	
	/* radix 4 constants */
	private static final double sqrt2  = Math.sqrt( 2.0 );
	/**
	 * cos 45 degrees. The radix-4 forward pass uses it for the middle element when ido is even;
	 * the backward pass uses sqrt2, which is twice this, in the same place.
	 */
	private static final double halfSqrt2 = sqrt2/2.0;
	
	/* radix 3 constant */
	private static final double sin60 = Math.sin( Math.PI / 3.0 );
	
	/* radix 5 constants */
	private static final double sin18 = Math.sin( Math.PI / 10.0 );
	/**
	 * sin18 and cos18 equal cos 72 degrees and sin 72 degrees, the real and imaginary parts of the
	 * first fifth root of unity.
	 */
	private static final double cos18 = Math.cos( Math.PI / 10.0 );
	/**
	 * negCos36 and sin36 equal cos 144 degrees and sin 144 degrees, the parts of the second fifth
	 * root of unity.
	 */
	private static final double negCos36 = -Math.cos( Math.PI / 5.0 );
	private static final double sin36 = Math.sin( Math.PI / 5.0 );
	
	/* trial factors tried first */
	private static final int smallFactors[] = { 4, 2, 3, 5 };
	
	/**
	 *@param size - number of elements of the input data vector, at least two
	 */
	public FFT_TC(int size) 
	{
		// Sizes below two are rejected before anything is allocated, so every instance that is
		// built ends up with at least one factor.
		if( size < 2 )
			throw new LordaNoException( "FFT routine problem", 
					"There is less than two elements in the series", "Cannot perform FFT - need more elements");

		/* this routine calculates the twiddles */
		/* check that there is something useful here to begin with */
		int number = 0;
		// The length of this array is the only record of the transform length; forward, backward
		// and getFrequencyPoints all read it as n. Entries that the loop below never writes stay
		// zero. For example, all 101 entries stay zero for the prime size 101.
		twiddles = new double[size];
		if( size == 1 ) 
		{
			factors = new int[0];
			return;
		}

		//find the factors of the size and their number
		factors = new int[15];
		int worklen = size;
		// Trial divisors run 4, 2, 3, 5 and then 7, 9, 11 and so on. Because every 4 is divided
		// out before 2 is tried, at most one factor 2 can remain. The loop ends only through the
		// return below, once the cofactor reaches 1; a prime cofactor is reached when len grows up
		// to it.
		for (int i = 0, len = 2, currlen;;) 
		{
			if ( ++i > 4 )
				len += 2; //after 4, 2, 3 and 5 try the further odd divisors
			else
				len = smallFactors[i-1]; // try 4, 2, 3 and 5 first
			for (;;) 
			{	
				// The current trial divisor is divided out as many times as it goes, with currlen
				// as the quotient; a non-zero remainder moves on to the next divisor. Example:
				// size 12 takes 4 once, leaving 3. The second 4 and the 2 then fail, and 3 leaves
				// 1, giving [4, 3].
				if ( (currlen = worklen/len) * len != worklen ) 
					break;
				factors[number++] = len;
				worklen = currlen;

				// a factor of 2 is moved to the front of the factor list
				if ( len == 2 && number != 1 ) 
				{
					for ( int j = number - 2; j >= 0; --j )
						factors[j+1] = factors[j];
					factors[0] = 2;
				}
			
				if ( worklen != 1 ) 
					continue;
				
				// Trimming the array makes factors.length equal to the number of passes that
				// forward and backward run.
				int tempnum[] = new int[number];
				System.arraycopy( factors, 0, tempnum, 0, number );
				factors = tempnum;
				
				// Base angle 2π/size. Each stored twiddle is the cosine and sine of an integer
				// multiple of it.
				double argh = 2.0 * Math.PI / size;
				int m = 0;
				int mm = 1;

				// Twiddles are stored for every factor except the last, which always runs with ido
				// of 1 and so needs none. For factor f, where mm is the product of the earlier
				// factors, there are f-1 blocks of l1 = size/(mm*f) slots. Block j holds the pairs
				// for the angles s*j*mm*argh, with s running from 1 to (l1-1)/2.
				for ( int index2 = 1; index2 < number; ++index2 ) 
				{
					int factor2 = factors[index2-1];
					int k = 0;
					int mmNext = mm * factor2;
					// Here l1 is the ido that a pass for this factor will see, and also the size
					// of each block. The pass reaches its block through iw-1 and reads the pair at
					// offsets i-3 and i-2 for i = 3, 5, ..., ido.
					int l1 = size / mmNext;

					for ( int j = 1; j <= factor2-1; ++j ) 
					{
						k += mm;
						int jm = m;
						double arg = ( (double)k ) * argh;
						double twi_step = 0;
				
						// Fills the pairs at block offsets 0 and 1, then 2 and 3, and so on; when
						// l1 is 1 or 2 nothing is written. Example size 12, factors [4, 3]: factor
						// 4 has l1 = 3 and puts pairs at 0-1, 3-4 and 6-7 for 30, 60 and 90
						// degrees.
						for ( int ii = 3; ii <= l1; ii = ii + 2 ) 
						{
							jm = jm + 2;
							twi_step = twi_step + 1;
							//do not precalculate using the trig identity but work straight with the trig functions
							double angle = twi_step * arg;
							twiddles[jm-2] = Math.cos(angle);
							twiddles[jm-1] = Math.sin(angle);
						}
						// Each block advances m by l1 slots even when fewer are written. This
						// matches the step of (factor-1)*ido that forward and backward apply to
						// iw.
						m += l1;
					}
					mm = mmNext;
				}		
				return;
			}
		}
	}//main constructor
	

	/**
	 *@param spacing - space between points that is considered to result in one sample
	 *@return double[] result_get - array of the Fourier frequency points, one per input point
	 */
	public double[] getFrequencyPoints( double spacing )
	{
		// One value for each of the n elements of the transform length.
		double[] result_get = new double[twiddles.length];
		
		for ( int index = 0; index < twiddles.length; ++index )
		{
			// The value is index/(2*n*spacing), so two consecutive indices together span one step
			// of 1/(n*spacing). Example: n = 100 and spacing 0.01 give 0.5 at index 1, 1.0 at
			// index 2 and 10.0 at index 20. A spacing of zero yields NaN at index 0 and infinity
			// elsewhere.
			result_get[index] = 0.5*((double)index)/(twiddles.length*spacing);
		}
		
		return result_get; 
	}

	
	/**
	 * Forward real FFT of the given data.
	 *
	 *@param a - array holding the real input data, its length must match the size given to the constructor
	 *@return double[] - array that contains the transformed data
	 */
	public double[] forward(double []a) 
	{
		// n is read back from the twiddle array's length, and i is the number of passes.
		int n = twiddles.length;
		int i = factors.length;
		double[] output;
		
		// The input length must equal n exactly. A null array fails before this check with a
		// NullPointerException from reading its length.
		if (a.length != n) 
		{
			throw new LordaNoException( "Forward FFT problem", 
					"Illegal number of elements - does not match originla size", "Operation is aborted");
		}
		
		output = new double[n];
		// Cloning leaves the caller's array unchanged. ab and output are the two buffers the
		// passes alternate between.
		double[] ab = a.clone();
		
		if ( n == 1 ) 
			 return ab;
		
		// l1 is a flag here, not a group count: 1 means the current data sits in ab and 0 means it
		// sits in output. remaining is the product of the factors not yet processed. iw is the
		// 1-based start of the current factor's twiddle block, counted down from n.
		int l1 = 1;
		int remaining = n;
		int iw = n;

		try
		{
			// Factors are taken from the end of the list. Example size 12, factors [4, 3]: the 3
			// runs first with remaining 12, l2 4, ido 1 and iw 10. The 4 runs next with remaining
			// 4, l2 1, ido 3 and iw 1, which is the block the constructor filled at offset 0.
			for ( int index2 = 1; index2 <= i; ++index2 ) 
			{
				int factor = factors[i-index2];
				int l2 = remaining / factor;
				int ido = n / remaining;
				int idl1 = ido * l2;
				iw -= ( factor-1 ) * ido;
				// Flipping first turns the flag into a choice of source: 0 now means read ab and
				// write output, 1 means read output and write ab. The fixed passes leave the
				// flipped value alone, and it then names where the result lies again.
				l1 = 1 - l1;
			
				if (factor == 4) 
				{
					// i1 and i2 are the starts of the second and third twiddle blocks, each one
					// ido further on. Every offset is passed minus one because the passes index
					// from zero.
					int i1 = iw + ido;
					int i2 = i1 + ido;
								
					if ( l1 != 0 )
						pass4Forward( ido, l2, output, ab, iw-1, i1-1, i2-1 );
					else     
						pass4Forward( ido, l2, ab, output, iw-1, i1-1, i2-1 );
				}
				else if ( factor == 2 ) 
				{ 
					// Inline radix-2 butterfly for a single group, because the single 2 is the
					// last forward factor and l2 is 1 here. Index 0 receives the sum and index
					// 2*ido-1 the difference of the first elements of the two halves.
					if ( l1 != 0 ) 
					{
						ab[0] = output[0] + output[ido];
						ab[(ido<<1)-1] = output[0] - output[ido];						
								
						if ( ido != 1 )
						{
									
							int p1 = ido + 2;
							// Each complex pair at q1-2 and q1-1 of the second half is multiplied
							// by the conjugate twiddle, giving c2 and d2. The sum is stored at q1
							// and the difference at the mirrored position p2+ido. Example ido 5:
							// q1 = 3 writes indices 1 and 2 and the mirror indices 7 and 8.
							for ( int q1 = 3; q1 <= ido; q1 += 2 ) 
							{
								int p2 = p1 - q1; 
										
								double c2 = twiddles[iw+q1-4]*output[ido + q1-2] + twiddles[iw+q1-3]*output[ido +q1-1];
								double d2 = twiddles[iw+q1-4]*output[ido +q1-1] - twiddles[iw+q1-3]*output[ido +q1-2];

								ab[q1-1] = output[q1-1] + d2;
								ab[p2+ido-1] = d2 - output[q1-1];	
								ab[q1-2] = output[q1-2] + c2; 
								ab[p2+ido-2] = output[q1-2] - c2;
							}
												
							// With ido even, the middle element has no partner. Its first-half
							// value is copied, and its second-half value is negated into position
							// ido.
							if ( ido % 2 != 1 )
							{
								ab[ido] = -output[ido + ido-1];
								ab[ido-1] = output[ido-1];
							}
						}
					}//end if l1 != 0
					else 
					{	//if l1 = 0
						// Same butterfly with the buffers swapped. Example size 2: ab = [3, 1]
						// gives output = [4, 2], and the flag of 0 makes forward return output.
						output[0] = ab[0] + ab[ido];
						output[(ido<<1)-1] = ab[0] - ab[ido];						
							
						if ( ido != 1 )
						{
								
							int p1 = ido + 2;
							for ( int q1 = 3; q1 <= ido; q1 += 2 ) 
							{
								int p2 = p1 - q1; 
											
								double c2 = twiddles[iw+q1-4]*ab[ido + q1-2] + twiddles[iw+q1-3]*ab[ido +q1-1];
								double d2 = twiddles[iw+q1-4]*ab[ido +q1-1] - twiddles[iw+q1-3]*ab[ido +q1-2];

								output[q1-1] = ab[q1-1] + d2;
								output[p2+ido-1] = d2 - ab[q1-1];	
								output[q1-2] = ab[q1-2] + c2; 
								output[p2+ido-2] = ab[q1-2] - c2; 
							}
												
							if ( ido % 2 != 1 )
							{
								output[ido] = -ab[ido + ido-1];
								output[ido-1] = ab[ido-1];
							}
						}
					}//end if l1 = 0
				}//end if ( factor == 2 )
				else if (factor == 3)
				{ 
					// Radix 3 needs twiddle blocks only for legs 1 and 2, which start at iw and
					// i1.
					int i1 = iw + ido;
					if ( l1 != 0 )
						pass3Forward( ido, l2, output, ab, iw-1, i1-1 );
					else     	
						pass3Forward( ido, l2, ab, output, iw-1, i1-1 );
				} 	
				else if ( factor == 5 ) 
				{
					// Radix 5 uses four twiddle blocks, for legs 1 to 4, each one ido apart.
					int i1 = iw + ido;
					int i2 = i1 + ido;
					int i3 = i2 + ido;	
					if ( l1 != 0 )
						pass5Forward( ido, l2, output, ab, iw-1, i1-1, i2-1, i3-1 );
					else     	
						pass5Forward( ido, l2, ab, output, iw-1, i1-1, i2-1, i3-1 );
				} 
				else 
				{
					// When ido is 1, the generic pass reads its input from array4 and array5.
					// Otherwise it reads array1 to array3 and uses the other buffer as scratch. In
					// both cases its result ends in array1. Undoing the flip when ido is 1 puts
					// the buffer holding the data on the array4 side. The assignments after each
					// call then set the flag to the buffer passed as array1.
					if ( ido == 1 )
						l1 = 1 - l1;
					if ( l1 != 0 ) 
					{
						passGenericForward( ido, factor, l2, idl1, output, output, output, ab, ab, iw-1 );
						l1 = 0;
					}
					else 
					{
						passGenericForward( ido, factor, l2, idl1, ab, ab, ab, output, output, iw-1 );
						l1 = 1;
					}
				}//end of else  factor	
				// The next pass sees the remaining product without this factor, so its ido is this
				// pass's ido times the factor.
				remaining = l2;
			}//end of for ( int index2 = 1; index2 <= i; ++index2 )
		}//end of try block
		catch(Exception e)
		{
			// Any runtime failure inside the passes, such as an index out of range, is rethrown as
			// a LordaNoException carrying the original message.
			throw new LordaNoException  ( "Forward FFT problem:", 
						e.getMessage(), "Operation is aborted");
		}
		//now describe what to return
		if ( l1 != 1 )
			return output; 
		else	
			return ab;		
	
	}

	/**
	 *@param ido - IDO
	 *@param l1  - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 */
	private void pass3Forward(int ido, int l1, double []array1,
			double []array2, int in1, int in2 )
	{
		// The source is wrapped with dimensions ido and l1, and the target with ido and 3. Reads
		// index a by leg, group k and element; writes index data by group k, leg and element. This
		// swap is how each pass regroups the data for the next.
		Matrix3D a = new Matrix3D(array1, ido, l1);
		Matrix3D data = new Matrix3D(array2, ido, 3);
		
		// Element 0 of each group is real, so its butterfly needs no twiddle. The sum goes to leg
		// 0, the real part of the rotated term (-0.5 is cos 120 degrees) to the end of leg 1, and
		// the imaginary part, scaled by sin60, to the start of leg 2.
		for ( int k = 0; k < l1; ++k ) 
		{
			double ta0 = a.get( 1, k, 0 ) + a.get( 2, k, 0 );
			data.set( k, 0, 0, a.get(0, k, 0) + ta0 );
			data.set( k, 2, 0, sin60 * ( a.get( 2, k, 0 ) - a.get(1, k, 0 ) ) );
			data.set( k, 1, ido-1, a.get( 0, k, 0 ) + ( -0.5 ) * ta0 );			
		}	

		// With ido of 1, every group holds only the real element, so nothing remains to do.
		if ( ido == 1 )
				  return;
		
		int idp2 = ido + 2;

		// Both branches do the same arithmetic; the test only decides which loop is outer. Example
		// ido 7, l1 2: (7-1)/2 = 3 is at least 2, so the group loop k is outer.
		if ((ido-1)/2 >= l1) 
		{
			for ( int k = 0; k < l1; ++k ) {
				for (int i = 3; i <= ido; i += 2) 
				{
					// ic mirrors i within a group. For ido 5, i = 3 gives ic = 4, so results land
					// at i-2 = 1 and at the mirrored ic-2 = 2.
					int ic = idp2 - i;
					// c2, d2 and c3, d3 are legs 1 and 2 multiplied by the conjugates of their
					// twiddles from the blocks at in1 and in2. Index i-3 holds the cosine and i-2
					// the sine.
					double c2 = twiddles[in1+i-3] * a.get(1, k, i-2) + twiddles[in1+i-2] * a.get(1, k, i-1);
					double d2 = twiddles[in1+i-3] * a.get(1, k, i-1) - twiddles[in1+i-2] * a.get(1, k, i-2);					
					double c3 = twiddles[in2+i-3] * a.get(2, k, i-2) + twiddles[in2+i-2] * a.get(2,k, i-1);
					double d3 = twiddles[in2+i-3] * a.get(2, k, i-1) - twiddles[in2+i-2] * a.get(2,k, i-2);

					double ta0 = c2 + c3;
					double ta1 = d2 + d3;
					data.set( k, 0, i-2, a.get(0, k, i-2) + ta0);
					data.set( k, 0, i-1, a.get(0, k, i-1) + ta1);
					
					double ta2 = a.get(0, k, i-2) + ( -0.5 ) * ta0;
					double ta3 = a.get(0, k, i-1) + ( -0.5 ) * ta1;
					double ta4 = sin60 * ( d2 - d3 );
					double ta5 = sin60 * ( c3 - c2 );
					
					// Output is stored conjugate-symmetrically. Leg 2 gets the sum at i, and leg 1
					// gets the difference at the mirrored ic with its imaginary part negated.
					data.set( k, 2, i-2, ta2 + ta4 );
					data.set( k, 1, ic-2, ta2 - ta4 );
					data.set( k, 2, i-1, ta3 + ta5 );
					data.set( k, 1, ic-1, ta5 - ta3 );
				}
			}
		}
		else 
		{
			// Same body as the branch above, with the loops swapped.
			for (int i = 3; i <= ido; i += 2) 
			{
				for ( int k = 0; k < l1; ++k ) 
				{
					int ic = idp2 - i;
					double c2 = twiddles[in1+i-3] * a.get(1, k, i-2) + twiddles[in1+i-2] * a.get(1, k, i-1);
					double d2 = twiddles[in1+i-3] * a.get(1, k, i-1) - twiddles[in1+i-2] * a.get(1, k, i-2);					
					double c3 = twiddles[in2+i-3] * a.get(2, k, i-2) + twiddles[in2+i-2] * a.get(2,k, i-1);
					double d3 = twiddles[in2+i-3] * a.get(2, k, i-1) - twiddles[in2+i-2] * a.get(2,k, i-2);
					
					double ta0 = c2 + c3;
					double ta1 = d2 + d3;

					data.set( k, 0, i-2, a.get(0, k, i-2) + ta0);
					data.set( k, 0, i-1, a.get(0, k, i-1) + ta1);

					double ta2 = a.get(0, k, i-2) + ( -0.5 ) * ta0;
					double ta3 = a.get(0, k, i-1) + ( -0.5 ) * ta1;
					double ta4 = sin60 * ( d2 - d3 );
					double ta5 = sin60 * ( c3 - c2 );
						
					data.set( k, 2, i-2, ta2 + ta4 );
					data.set( k, 1, ic-2, ta2 - ta4 );
					data.set( k, 2, i-1, ta3 + ta5 );
					data.set( k, 1, ic-1, ta5 - ta3 );
				}
			}
		}
	}//end of pass3Forward

	
	/**
	 *@param ido - IDO
	 *@param l1  - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 *@param in3  - IN3
	 */
	private void pass4Forward( int ido, int l1, double []array1, double []array2, 
		    	int in1, int in2, int in3 
			)
	{
		// The source is grouped by l1 and the target by the radix 4, as in the other forward
		// passes.
		Matrix3D a = new Matrix3D(array1, ido, l1);
		Matrix3D data = new Matrix3D(array2, ido, 4);
		

		// Real element 0: ta1 and ta0 are the sums of the even legs and of the odd legs. Their
		// total goes to the start of leg 0, the two real differences to the ends of legs 3 and 1,
		// and the imaginary difference to the start of leg 2.
		for ( int k = 0; k < l1; ++k ) 
		{
			double ta0 = a.get( 1, k, 0 ) + a.get( 3, k, 0 );
			double ta1 = a.get( 0, k, 0 ) + a.get( 2, k, 0 );
			data.set( k, 0, 0, ta0 + ta1 );
			data.set( k, 3, ido - 1, ta1 - ta0 );
			data.set( k, 1, ido - 1, a.get( 0, k, 0 ) - a.get( 2, k, 0 ) );
			data.set( k, 2, 0, a.get( 3, k, 0 ) - a.get( 1, k, 0 ) );
		}
		
		// With ido of 1 only the real element exists.
		if ( ido <= 1 ) 
			return;
				
		int idp2 = ido + 2;

		// Same arithmetic in both branches; the longer loop is placed inside.
		if ((ido-1)/2 >= l1) 
		{ 
			for ( int k = 0; k < l1; ++k ) {
				for (int i = 3; i <= ido; i += 2) {
					int ic = idp2 - i;

					// Legs 1 to 3 are multiplied by the conjugates of their twiddles, taken from
					// three blocks that are one ido apart.
					double c2 = twiddles[in1+i-3] * a.get( 1, k, i-2) + twiddles[in1+i-2] * a.get( 1, k, i-1);
					double d2 = twiddles[in1+i-3] * a.get( 1, k, i-1) - twiddles[in1+i-2] * a.get( 1, k, i-2);
					double c3 = twiddles[in2+i-3] * a.get( 2, k, i-2) + twiddles[in2+i-2] * a.get( 2, k, i-1);
					double d3 = twiddles[in2+i-3] * a.get( 2, k, i-1) - twiddles[in2+i-2] * a.get( 2, k, i-2);
					double c4 = twiddles[in3+i-3] * a.get( 3, k, i-2) + twiddles[in3+i-2] * a.get( 3, k, i-1);
					double d4 = twiddles[in3+i-3] * a.get( 3, k, i-1) - twiddles[in3+i-2] * a.get( 3, k, i-2);
					
					// ta0 to ta3 combine legs 1 and 3, and ta4 to ta7 combine leg 0 with leg 2,
					// splitting the length-4 step into two length-2 steps.
					double ta0 = c2 + c4;
					double ta1 = d2 + d4;
					double ta2 = c4 - c2;
					double ta3 = d2 - d4;
					double ta4 = a.get( 0, k, i-2) + c3;
					double ta5 = a.get( 0, k, i-1) + d3;
					double ta6 = a.get( 0, k, i-2) - c3;
					double ta7 = a.get( 0, k, i-1) - d3;
					
					// Legs 0 and 2 receive values at i, and legs 3 and 1 at the mirrored ic, which
					// keeps the packed conjugate-symmetric layout.
					data.set( k, 0, i-2, ta0 + ta4 );
					data.set( k, 3, ic-2, ta4 - ta0 );
					data.set( k, 0, i-1, ta1 + ta5 );
					data.set( k, 3, ic-1, ta1 - ta5 );
					data.set( k, 2, i-2, ta3 + ta6 );
					data.set( k, 1, ic-2, ta6 - ta3 );
					data.set( k, 2, i-1, ta2 + ta7 );
					data.set( k, 1, ic-1, ta2 - ta7 );			
				}			
			}//end of for ( int k = 0; k < l1; ++k )
		}//end of if
		else 
		{ 
			for (int i = 3; i <= ido; i += 2) 
			{
				for ( int k = 0; k < l1; ++k ) 
				{
					int ic = idp2 - i;				

					double c2 = twiddles[in1+i-3] * a.get( 1, k, i-2) + twiddles[in1+i-2] * a.get( 1, k, i-1);
					double d2 = twiddles[in1+i-3] * a.get( 1, k, i-1) - twiddles[in1+i-2] * a.get( 1, k, i-2);
					double c3 = twiddles[in2+i-3] * a.get( 2, k, i-2) + twiddles[in2+i-2] * a.get( 2, k, i-1);
					double d3 = twiddles[in2+i-3] * a.get( 2, k, i-1) - twiddles[in2+i-2] * a.get( 2, k, i-2);
					double c4 = twiddles[in3+i-3] * a.get( 3, k, i-2) + twiddles[in3+i-2] * a.get( 3, k, i-1);
					double d4 = twiddles[in3+i-3] * a.get( 3, k, i-1) - twiddles[in3+i-2] * a.get( 3, k, i-2);
					
					double ta0 = c2 + c4;
					double ta1 = d2 + d4;
					double ta2 = c4 - c2;
					double ta3 = d2 - d4;
					double ta4 = a.get( 0, k, i-2) + c3;
					double ta5 = a.get( 0, k, i-1) + d3;
					double ta6 = a.get( 0, k, i-2) - c3;
					double ta7 = a.get( 0, k, i-1) - d3;
					
					data.set( k, 0, i-2, ta0 + ta4 );
					data.set( k, 3, ic-2, ta4 - ta0 );
					data.set( k, 0, i-1, ta1 + ta5 );
					data.set( k, 3, ic-1, ta1 - ta5 );
					data.set( k, 2, i-2, ta3 + ta6 );
					data.set( k, 1, ic-2, ta6 - ta3 );
					data.set( k, 2, i-1, ta2 + ta7 );
					data.set( k, 1, ic-1, ta2 - ta7 );				
				}//end for int k
			}
		}//end if-else
		
		// When ido is even, position ido-1 of each leg was not touched above, because i stops at
		// ido-1 and writes at most ido-2. Those middle elements are handled here with halfSqrt2 in
		// place of table lookups.
		if ( ido % 2 == 0 ) 
		{ 
			for ( int k = 0; k < l1; ++k ) 
			{
				double ti1 = -halfSqrt2 * ( a.get( 1, k, ido-1) + a.get( 3, k, ido-1) );
				double tr1 = halfSqrt2 * ( a.get( 1, k, ido-1) - a.get( 3, k, ido-1) );

				data.set( k, 0, ido-1, tr1 + a.get(0, k, ido-1));
				data.set( k, 2, ido-1, a.get(0, k, ido-1) - tr1);
				data.set( k, 1, 0, ti1 - a.get(2, k, ido-1));
				data.set( k, 3, 0, ti1 + a.get(2, k, ido-1));
			}
		}
	}//end of pass4Forward


	/**
	 *@param ido - IDO
	 *@param l1  - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 *@param in3  - IN3
	 *@param in4  - IN4
	 */
	private void pass5Forward( int ido, int l1, double []array1, double []array2, 
				int in1, int in2, int in3, int in4 
			)
	{
		// The source is grouped by l1 and the target by the radix 5.
		Matrix3D a = new Matrix3D(array1, ido, l1);
		Matrix3D data = new Matrix3D(array2, ido, 5);

		// cr2 and cr3 pair leg 1 with leg 4 and leg 2 with leg 3, since each pair shares the
		// cosines of 72 and 144 degrees. ci5 and ci4 are the matching differences, which are
		// weighted by the sines.
		for ( int k = 0; k < l1; ++k ) 
		{
			double cr2 = a.get( 4, k, 0 ) + a.get( 1, k, 0 );
			double ci5 = a.get( 4, k, 0 ) - a.get( 1, k, 0 );
			double cr3 = a.get( 3, k, 0 ) + a.get( 2, k, 0 );
			double ci4 = a.get( 3, k, 0 ) - a.get( 2, k, 0 );
			data.set( k, 0, 0, a.get( 0, k, 0 ) + cr2 + cr3 );
			data.set( k, 1, ido-1, a.get( 0, k, 0 ) + sin18 * cr2 + negCos36 * cr3 );
			data.set( k, 2, 0, cos18 * ci5 + sin36 * ci4 );
			data.set( k, 3, ido-1, a.get( 0, k, 0 ) + negCos36 * cr2 + sin18 * cr3 );
			data.set( k, 4, 0, sin36 * ci5 - cos18 * ci4 );
		}

		if ( ido == 1 )
			return;

		int idp2 = ido + 2;

		// Same arithmetic in both branches; only the loop order differs.
		if ((ido-1)/2 >= l1) 
		{
			for ( int k = 0; k < l1; ++k ) 
			{
				for (int i = 3; i <= ido; i += 2) 
				{
					int ic = idp2 - i;
					// Legs 1 to 4 are multiplied by the conjugates of their twiddles from four
					// blocks one ido apart.
					double dr2 = twiddles[in1+i-3] * a.get( 1, k, i-2) + twiddles[in1+i-2] * a.get( 1, k, i-1);
					double di2 = twiddles[in1+i-3] * a.get( 1, k, i-1) - twiddles[in1+i-2] * a.get( 1, k, i-2);
					double dr3 = twiddles[in2+i-3] * a.get( 2, k, i-2) + twiddles[in2+i-2] * a.get( 2, k, i-1);
					double di3 = twiddles[in2+i-3] * a.get( 2, k, i-1) - twiddles[in2+i-2] * a.get( 2, k, i-2);
					double dr4 = twiddles[in3+i-3] * a.get( 3, k, i-2) + twiddles[in3+i-2] * a.get( 3, k, i-1);
					double di4 = twiddles[in3+i-3] * a.get( 3, k, i-1) - twiddles[in3+i-2] * a.get( 3, k, i-2);
					double dr5 = twiddles[in4+i-3] * a.get( 4, k, i-2) + twiddles[in4+i-2] * a.get( 4, k, i-1);
					double di5 = twiddles[in4+i-3] * a.get( 4, k, i-1) - twiddles[in4+i-2] * a.get( 4, k, i-2);

					// Symmetric and antisymmetric combinations of legs 1 and 4 and of legs 2 and
					// 3, the same pairing used for the real element above.
					double cr2 = dr2 + dr5;
					double ci5 = dr5 - dr2;
					double cr5 = di2 - di5;
					double ci2 = di2 + di5;
					double cr3 = dr3 + dr4;
					double ci4 = dr4 - dr3;
					double cr4 = di3 - di4;
					double ci3 = di3 + di4;

					data.set( k, 0, i-2, a.get( 0, k, i-2) + cr2 + cr3);
					data.set( k, 0, i-1, a.get( 0, k, i-1) + ci2 + ci3);

					double tr2 = a.get( 0, k, i-2) + sin18 * cr2 + negCos36 * cr3;
					double ti2 = a.get( 0, k, i-1) + sin18 * ci2 + negCos36 * ci3;
					double tr3 = a.get( 0, k, i-2) + negCos36 * cr2 + sin18 * cr3;
					double ti3 = a.get( 0, k, i-1) + negCos36 * ci2 + sin18 * ci3;
					double tr5 = cos18 * cr5 + sin36 * cr4;
					double ti5 = cos18 * ci5 + sin36 * ci4;
					double tr4 = sin36 * cr5 - cos18 * cr4;
					double ti4 = sin36 * ci5 - cos18 * ci4;

					// Legs 2 and 4 receive sums at i, and legs 1 and 3 receive the mirrored
					// differences at ic with negated imaginary parts.
					data.set( k, 2, i-2, tr2 + tr5 );
					data.set( k, 1, ic-2, tr2 - tr5 );
					data.set( k, 2, i-1, ti2 + ti5 );
					data.set( k, 1, ic-1, ti5 - ti2 );
					data.set( k, 4, i-2, tr3 + tr4 );
					data.set( k, 3, ic-2, tr3 - tr4 );
					data.set( k, 4, i-1, ti3 + ti4 );
					data.set( k, 3, ic-1, ti4 - ti3 );
				}
			}
		}
		else 
		{
			// Same body as the branch above, with the loops swapped.
			for (int i = 3; i <= ido; i += 2) 
			{
				for ( int k = 0; k < l1; ++k ) 
				{
					int ic = idp2 - i;
					double dr2 = twiddles[in1+i-3] * a.get( 1, k, i-2) + twiddles[in1+i-2] * a.get( 1, k, i-1);
					double di2 = twiddles[in1+i-3] * a.get( 1, k, i-1) - twiddles[in1+i-2] * a.get( 1, k, i-2);
					double dr3 = twiddles[in2+i-3] * a.get( 2, k, i-2) + twiddles[in2+i-2] * a.get( 2, k, i-1);
					double di3 = twiddles[in2+i-3] * a.get( 2, k, i-1) - twiddles[in2+i-2] * a.get( 2, k, i-2);
					double dr4 = twiddles[in3+i-3] * a.get( 3, k, i-2) + twiddles[in3+i-2] * a.get( 3, k, i-1);
					double di4 = twiddles[in3+i-3] * a.get( 3, k, i-1) - twiddles[in3+i-2] * a.get( 3, k, i-2);
					double dr5 = twiddles[in4+i-3] * a.get( 4, k, i-2) + twiddles[in4+i-2] * a.get( 4, k, i-1);
					double di5 = twiddles[in4+i-3] * a.get( 4, k, i-1) - twiddles[in4+i-2] * a.get( 4, k, i-2);

					double cr2 = dr2 + dr5;
					double ci5 = dr5 - dr2;
					double cr5 = di2 - di5;
					double ci2 = di2 + di5;
					double cr3 = dr3 + dr4;
					double ci4 = dr4 - dr3;
					double cr4 = di3 - di4;
					double ci3 = di3 + di4;

					data.set( k, 0, i-2, a.get( 0, k, i-2) + cr2 + cr3);
					data.set( k, 0, i-1, a.get( 0, k, i-1) + ci2 + ci3);

					double tr2 = a.get( 0, k, i-2) + sin18 * cr2 + negCos36 * cr3;
					double ti2 = a.get( 0, k, i-1) + sin18 * ci2 + negCos36 * ci3;
					double tr3 = a.get( 0, k, i-2) + negCos36 * cr2 + sin18 * cr3;
					double ti3 = a.get( 0, k, i-1) + negCos36 * ci2 + sin18 * ci3;
					double tr5 = cos18 * cr5 + sin36 * cr4;
					double ti5 = cos18 * ci5 + sin36 * ci4;
					double tr4 = sin36 * cr5 - cos18 * cr4;
					double ti4 = sin36 * ci5 - cos18 * ci4;

					data.set( k, 2, i-2, tr2 + tr5 );
					data.set( k, 1, ic-2, tr2 - tr5 );
					data.set( k, 2, i-1, ti2 + ti5 );
					data.set( k, 1, ic-1, ti5 - ti2 );
					data.set( k, 4, i-2, tr3 + tr4 );
					data.set( k, 3, ic-2, tr3 - tr4 );
					data.set( k, 4, i-1, ti3 + ti4 );
					data.set( k, 3, ic-1, ti4 - ti3 );
				}
			}
		}
	}//end of pass5Forward


	/**
	 *@param ido - IDO
	 *@param ip  - IP
	 *@param l1 - L1
	 *@param idl1 - IDL1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param array3 - ARRAY3
	 *@param array4 - ARRAY4
	 *@param array5 - ARRAY5
	 *@param in1  - IN1
	 */
	private void passGenericForward(int ido, int ip,  int l1, int idl1, 
									double array1[], double array2[], 
									double array3[], 
									double array4[], 
									double array5[], 
									int in1 //in1 is starting position in the twiddle array 
									) 
	{
		// Six rows of 256 cosine and sine values. They are used only when idl1 is 1, where the
		// rotations are processed in blocks of at most 256.
		double[] c1 = new double[256];
		double[] c2 = new double[256];
		double[] cf = new double[256];
		double[] ch2 = new double[256];
		double[] wtr = new double[256];
		double[] wti = new double[256];
		
		// At both call sites array1 to array3 are one buffer and array4 and array5 are the other.
		// So cc, ch and c are differently shaped views of one buffer, and chold and cold of the
		// other. in1 is the zero-based start of this factor's first twiddle block.
		Matrix3D cc = new Matrix3D(array1, ido,ip);
		Matrix3D ch = new Matrix3D(array2, ido,l1);
		Matrix2D c = new Matrix2D(array3, idl1);
		Matrix3D chold = new Matrix3D(array4, ido, l1);
		Matrix2D cold = new Matrix2D(array5, idl1);
		
		// argh is one ip-th of a turn, and nbd is the number of complex pairs per group. Legs j
		// and ip+2-j, counted from 1, form mirror pairs up to ipph. Example ip 7: ipph is 4, and
		// the pairs are (2, 7), (3, 6) and (4, 5).
		double argh = 2.0 * Math.PI / ip;
		double argh_cos = Math.cos( argh );
		double argh_sin = Math.sin( argh );		
		int ipph = (ip + 1)/ 2;
		int idp2 = ido + 2;
		int nbd = (ido - 1)/ 2;
		
		// When ido is 1 there are no twiddles, so row 0 is copied from the scratch side into c.
		// Otherwise row 0 of c is saved into cold, and legs 1 to ip-1 are multiplied by conjugate
		// twiddles into chold.
		if ( ido == 1 )
		{
			c.set(0,0,cold.get(0,0));
			if ( idl1 != 1 )
			{
				for ( int index = 2; index <= idl1; ++index )
					c.set(0, index-1, cold.get(0, index-1) );
			}
		}
		else 
		{
			cold.set(0,0,c.get(0,0));
			if ( idl1 != 1 )
			{
				for ( int index = 2; index <= idl1; ++index )
					cold.set(0, index-1, c.get(0, index-1));
			}
			
			// Element 0 of each leg is real and needs no twiddle, so it is copied unchanged.
			for ( int index = 2; index <= ip; ++index ) 
			{
				for ( int index2 = 0; index2 < l1; ++index2 )
					chold.set( index-1, index2, 0, ch.get(index-1, index2, 0));
			}
			
			// The two branches compute the same values and differ only in loop order. The index
			// forms also agree: (index3-1<<1)+2 equals index3<<1.
			if ( nbd < l1 ) 
			{
				// is starts at -ido, so in1+is+ido*index2 is the start of leg index2's block. The
				// pair for element pair index3 sits at offsets 2*index3-2 and 2*index3-1 of that
				// block.
				int is = -ido;
				for ( int index2 = 1; index2 <= ip-1; ++index2 ) 
				{
					for ( int index3 = 1; index3 <= (ido-1)/2; ++index3 ) 
					{
						for ( int index4 = 0; index4 < l1; ++index4 ) 
						{
							// Multiplication by the conjugate twiddle: the new real part is cos*re
							// + sin*im, and the new imaginary part is cos*im - sin*re.
							chold.set( index2, index4, (index3<<1)-1, 
									twiddles[in1+is+ido*index2+
									         (index3-1<<1)]*ch.get(index2, index4, (index3<<1)-1)
											 +twiddles[in1+is+ido*index2+
											           (index3<<1)-1]*ch.get(index2, index4, (index3-1<<1)+2));
							chold.set( index2, index4, (index3-1<<1)+2, 
									twiddles[in1+is+ido*index2+
									         (index3-1<<1)]*ch.get(index2, index4,  (index3-1<<1)+2)
											 -twiddles[in1+is+ido*index2+
											           (index3<<1)-1]*ch.get(index2, index4, (index3<<1)-1));
						}
					}
				}
				

				// Mirror legs index2 and ipp2 are replaced by their sum and difference. This turns
				// the full ip-point sum into half-length cosine and sine sums.
				for ( int index2 = 2; index2 <= ipph; ++index2 ) 
				{
					int ipp2 = ip + 2-index2;
					for ( int index3 = 3; index3 <= ido; index3 = index3 + 2 ) 
					{
						for ( int index4 = 0; index4 < l1; ++index4 ) 
						{
							ch.set( index2-1, index4, index3-2, chold.get( index2-1, index4, index3-2) +
									chold.get( ipp2-1, index4, index3-2));
							ch.set( ipp2-1, index4, index3-2, chold.get( index2-1, index4, index3-1)
									-chold.get( ipp2-1, index4, index3-1));
							ch.set( index2-1, index4, index3-1, chold.get( index2-1, index4, index3-1) + 
									chold.get( ipp2-1, index4, index3-1));
							ch.set( ipp2-1, index4, index3-1, chold.get( ipp2-1, index4, index3-2)
									-chold.get( index2-1, index4, index3-2));
						}
					}
				}
			}
			else 
			{
				int is = -ido;
				for ( int index2 = 1; index2 <= ip-1; ++index2 ) 
				{
					for ( int index4 = 0; index4 < l1; ++index4 )
					{
						for ( int index3 = 1; index3 <= (ido-1)/2; ++index3 ) 
						{
							chold.set( index2, index4, (index3<<1)-1, 
									twiddles[in1+is+ido*index2+
									         (index3<<1)-2]*ch.get(index2, index4, (index3<<1)-1)
											 +twiddles[in1+is+ido*index2+
											           (index3<<1)-1]*ch.get(index2, index4, index3<<1));
							chold.set( index2, index4, index3<<1, 
									twiddles[in1+is+ido*index2+
									         (index3<<1)-2]*ch.get(index2, index4, index3<<1)
											 -twiddles[in1+is+ido*index2+
											           (index3<<1)-1]*ch.get(index2, index4, (index3<<1)-1));
						}
					}
				}
				
				for ( int index2 = 2; index2 <= ipph; ++index2 ) 
				{
					int ipp2 = ip + 2-index2;
					for ( int index4 = 0; index4 < l1; ++index4 ) 
					{
						for ( int index3 = 3; index3 <= ido; index3 = index3 + 2 ) 
						{
							ch.set( index2-1, index4, index3-2, chold.get( index2-1, index4, index3-2)+
									chold.get( ipp2-1, index4, index3-2));
							ch.set( ipp2-1, index4, index3-2, chold.get( index2-1, index4, index3-1)
									-chold.get( ipp2-1, index4, index3-1));
							ch.set( index2-1, index4, index3-1, chold.get( index2-1, index4, index3-1)+
									chold.get( ipp2-1, index4, index3-1));
							ch.set( ipp2-1, index4, index3-1, chold.get( ipp2-1, index4, index3-2)
									-chold.get( index2-1, index4, index3-2));
						}
					}
				}
			}
		}//end  for not trivial


		// The real element 0 of each mirror pair gets the same sum and difference.
		for ( int index2 = 2; index2 <= ipph; ++index2 ) 
		{
			int ipp2 = ip + 2-index2;
			for ( int index4 = 0; index4 < l1; ++index4 ) 
			{
				ch.set( index2-1, index4, 0, chold.get(index2-1, index4, 0)+
						chold.get(ipp2-1, index4, 0));
				ch.set( ipp2-1, index4, 0, chold.get(ipp2-1, index4, 0)-
						chold.get(index2-1, index4, 0));
				
			}
		}

		
		// (ai1, ai2) starts at angle 0 and is rotated by argh at each step through complex
		// multiplication. Step l therefore yields the cosine and sine of 2πl/ip without calling
		// the trig functions again. Example ip 7: the first step gives the cosine and sine of
		// 2π/7.
		double ai1 = 1;//initialization
		double ai2 = 0;//initialization
		
		// With idl1 above 1, whole rows are combined at once. For each output pair, row index2-1
		// accumulates cosine-weighted sums, and row ipp2-1 accumulates sine-weighted differences.
		if ( idl1 != 1 ) 
		{
			for ( int index2 = 2; index2 <= ipph; ++index2 ) 
			{
				int ipp2 = ip + 2 - index2;
				double ar1_cos = argh_cos*ai1-argh_sin*ai2;
				ai2 =  argh_cos*ai2+argh_sin*ai1;
				ai1 = ar1_cos;
				for ( int index3 = 1; index3 <= idl1; ++index3 ) 
				{
					cold.set(index2-1, index3-1, c.get(0, index3-1)+
							ai1*c.get(1, index3-1));
					cold.set(ipp2-1, index3-1, ai2*c.get(ip-1, index3-1));
				}
				
				// (ar2, as2) is this output row's base rotation and (dc2, ds2) its running power.
				// For input row index3, the angle becomes (index2-1)*(index3-1)*argh.
				double ar2 = ai1;
				double as2 = ai2;
				double dc2 = ai1;
				double ds2 = ai2;
				
				for ( int index3 = 3; index3 <= ipph; ++index3 ) 
				{
					int jc = ip + 2-index3;
					double dc2_cos = ar2*dc2-as2*ds2;
					ds2 =   ar2*ds2+as2*dc2;
					dc2 = dc2_cos;
					for ( int index4 = 1; index4 <= idl1; ++index4 ) 
					{
						cold.add(index2-1, index4-1, dc2*c.get(index3-1, index4-1));
						cold.add(ipp2-1, index4-1, ds2*c.get(jc-1, index4-1));
					}
				}
				
			}
		
			// Row 0 gathers every sum row, forming the zero-frequency term.
			for ( int index2 = 2; index2 <= ipph; ++index2 ) 
			{
				for ( int index3 = 1; index3 <= idl1; ++index3 ) 
					cold.add(0, index3-1, c.get(index2-1, index3-1));
			}
		}
		else 
		{
			// rotations are processed in blocks of 256
			for ( int ik = 0; ik <= ipph-2; ik += 256 ) 
			{
				// ktmax is the number of the ipph-1 rotations that fall into this block. Example
				// ip 101: ipph is 51, so one block of 50 runs, and the loop stops because 256
				// exceeds ipph-2 = 49.
				int ktmax = Math.min(ipph-1-ik, 256 );
				for (int kt = 1; kt <= ktmax; ++kt) 
				{
					// Each block continues the rotation from where the previous block stopped. The
					// cosine is stored in wtr, c2 and cf, and the sine in wti, c1 and ch2.
					double ar1_cos = argh_cos*ai1-argh_sin*ai2;
					ai2 =  argh_cos*ai2+argh_sin*ai1;
					ai1 = ar1_cos;
					wtr[kt-1] = ai1;
					c2[kt-1] = ai1;
					cf[kt-1] = ai1;
					c1[kt-1] = ai2;
					wti[kt-1] = ai2;
					ch2[kt-1] = ai2;
				}//end of for kt
				
				// The first two rows seed each output's cosine sum and sine sum before the
				// remaining rows are added.
				for (int kt = 1; kt <= ktmax; ++kt) 
				{
					cold.set(ik + kt, 0, c.get(0, 0) + wtr[kt-1]*
						  c.get(1, 0));
					cold.set(ip - ik - kt, 0, wti[kt-1]*c.get(ip-1, 0));
				}
				
				// For each further input row, (cf, ch2) is rotated by the per-output angle held in
				// (c2, c1), which supplies that row's cosine and sine weights.
				for (int j = 1; j <= ipph-2; ++j) 
				{
					for (int kt = 1; kt <= ktmax; ++kt) 
					{
						double cs = c1[kt-1]*cf[kt-1];
						cf[kt-1] = c2[kt-1]*cf[kt-1]-c1[kt-1]*ch2[kt-1];
						cold.add(ik + kt, 0, cf[kt-1]*c.get(j+1, 0));
						ch2[kt-1] =  c2[kt-1]*ch2[kt-1]+cs;
						cold.add(ip - ik - kt, 0, ch2[kt-1]*c.get(ip - j - 1, 0));
					}
				}
			}
			// The zero-frequency term adds the mirror-sum rows to element 0.
			for (int j = 2; j <= ipph; ++j) 
			{
				cold.add(0, 0, c.get(j-1, 0));
			}
		}
		// Leg 0 of the result is copied into cc from chold; the longer dimension goes in the inner
		// loop.
		if ( ido >= l1 ) 
		{
			for ( int i = 0; i < l1; ++i) 
			{
				for ( int k = 1; k <= ido; ++k)
					cc.set(i, 0, k-1, chold.get(0, i, k-1));
			}
		}
		else 
		{
			for ( int k = 1; k <= ido; ++k) 
			{
				for ( int i = 0; i < l1; ++i) 
					cc.set(i, 0, k-1, chold.get(0, i, k-1));
			}
		}
		// For element 0, the cosine part of pair j goes to the last element of output leg 2j-3 and
		// the sine part to the first element of leg 2j-2. Example j = 2: legs 1 and 2.
		for ( int j = 2; j <= ipph; ++j) 
		{
			int jc = ip + 2 - j;
			int j2 = j + j;
			for ( int i = 0; i < l1; ++i) 
			{
				cc.set( i, j2-3, ido-1, chold.get(j-1, i, 0));
				cc.set( i, j2-2, 0, chold.get(jc-1, i, 0));
			}
		}
		
		// With ido of 1 there are no complex pairs left to place.
		if ( ido == 1 ) return;

		// For complex pairs, sums stay at k in leg 2j-2, and differences go to the mirrored ic in
		// leg 2j-3 with the imaginary part negated.
		if ( nbd >= l1) 
		{
			for ( int j = 2; j <= ipph; ++j) 
			{
				int jc = ip + 2 - j;
				int j2 = j + j;
				for (int i = 0; i < l1; ++i) 
				{
					for (int k = 3; k <= ido; k = k + 2) 
					{
						int ic = idp2 - k;
						cc.set( i, j2-2, k-2, chold.get(j-1, i, k-2)+
								chold.get(jc-1, i, k-2));
						cc.set( i, j2-3, ic-2, chold.get(j-1, i, k-2)-
								chold.get(jc-1, i, k-2));
						cc.set( i, j2-2, k-1, chold.get(j-1, i, k-1)+
								chold.get(jc-1, i, k-1));
						cc.set( i, j2-3, ic-1, chold.get(jc-1, i, k-1)-
								chold.get(j-1, i, k-1));
					}
				}
			}
		}
		else 
		{
			for ( int j = 2; j <= ipph; ++j)
			{
				int jc = ip + 2 - j;
				int j2 = j + j;
				for (int k = 3; k <= ido; k = k + 2) 
				{
					int ic = idp2 - k;
					for (int i = 0; i < l1; ++i) 
					{
						cc.set( i, j2-2, k-2, chold.get(j-1, i, k-2)+
								chold.get(jc-1, i, k-2));
						cc.set( i, j2-3, ic-2, chold.get(j-1, i, k-2)-
								chold.get(jc-1, i, k-2));
						cc.set( i, j2-2, k-1, chold.get(j-1, i, k-1)+
								chold.get(jc-1, i, k-1));
						cc.set( i, j2-3, ic-1, chold.get(jc-1, i, k-1)-
								chold.get(j-1, i, k-1));
					}
				}
			}
		}
		
	}//end of passGenericForward(....)


	/**
	 * Backward real FFT of the given data. The result is not scaled.
	 *
	 *@param a - array holding the transformed data
	 *@return double[] - array that contains the back transformed data
	 */
	public double[] backward(double []a)
	{
		int n = twiddles.length;
		int i = factors.length;
		// Working on a copy leaves the caller's array unchanged. n comes from the twiddle array,
		// as in forward.
		double[] ab = a.clone();
		double[] output = new double[n];
		
		if ( n == 1 )
			return ab;
		
		// This flag has the opposite starting sense to forward's: 0 means the data sits in ab and
		// 1 that it sits in output. lprev is the product of the factors already processed. iw is
		// the 1-based twiddle offset, counted up from 1.
		int l1 = 0;
		int lprev = 1;
		int iw = 1;
		
		// Factors run in stored order, so the single 2 comes first with lprev of 1. Example size
		// 12, factors [4, 3]: 4 runs with ido 3 and iw 1, then 3 runs with lprev 4, ido 1 and iw
		// 10. These are the same twiddle blocks forward used, in reverse order.
		for ( int index2 = 1; index2 <= i; ++index2 )
		{
			int factor = factors[index2-1];
			int l2 = factor * lprev;
			int ido = n / l2;
			int idl1 = ido * lprev;
			
			// Each fixed pass writes the other buffer, so the flag flips after it.
			if ( factor == 4 )
			{
				int i1 = iw + ido;
				int i2 = i1 + ido;
				if ( l1 != 0 )
					pass4Backward( ido, lprev, output, ab, iw-1, i1-1, i2-1 );
				else
					pass4Backward( ido, lprev, ab, output, iw-1, i1-1, i2-1 );
				l1 = 1 - l1;
			}
			else if ( factor == 2 )
			{
				if ( l1 != 0 )
				{
					// Inverse radix-2 for the one group: index 0 and index ido receive the sum and
					// difference of the first and last entries.
					ab[0] = output[0] + output[(ido<<1)-1];
					ab[ido] = output[0] - output[(ido<<1)-1];
					if ( ido != 1 )
					{
						int p1 = ido + 2;
						// The mirrored pair at q1 and p2+ido is unpacked. The difference is then
						// multiplied by the twiddle itself rather than its conjugate.
						for ( int q1 = 3; q1 <= ido; q1 += 2 )
						{
							int p2 = p1 - q1;
							ab[q1-2] = output[q1-2] + output[p2+ido-2];
							double c2 = output[q1-2] - output[p2+ido-2];
							ab[q1-1] = output[q1-1] - output[p2+ido-1];
							double d2 = output[q1-1] + output[p2+ido-1];
							ab[q1+ido-2] = twiddles[iw+q1-4]*c2 - twiddles[iw+q1-3]*d2;
							ab[q1+ido-1] = twiddles[iw+q1-4]*d2 + twiddles[iw+q1-3]*c2;
						}
						// For even ido, the middle value is doubled, and the negated, doubled
						// second-half value undoes forward's copy and negation.
						if ( ido % 2 != 1 )
						{
							ab[ido-1] = output[ido-1] + output[ido-1];
							ab[(ido<<1)-1] = -(output[ido] + output[ido]);
						}
					}
				}
				else
				{
					// Example size 2: ab = [4, 2] gives output = [6, 2]. That is twice the forward
					// input [3, 1], because no 1/n scaling is applied.
					output[0] = ab[0] + ab[(ido<<1)-1];
					output[ido] = ab[0] - ab[(ido<<1)-1];
					if ( ido != 1 )
					{
						int p1 = ido + 2;
						for ( int q1 = 3; q1 <= ido; q1 += 2 )
						{
							int p2 = p1 - q1;
							output[q1-2] = ab[q1-2] + ab[p2+ido-2];
							double c2 = ab[q1-2] - ab[p2+ido-2];
							output[q1-1] = ab[q1-1] - ab[p2+ido-1];
							double d2 = ab[q1-1] + ab[p2+ido-1];
							output[q1+ido-2] = twiddles[iw+q1-4]*c2 - twiddles[iw+q1-3]*d2;
							output[q1+ido-1] = twiddles[iw+q1-4]*d2 + twiddles[iw+q1-3]*c2;
						}
						if ( ido % 2 != 1 )
						{
							output[ido-1] = ab[ido-1] + ab[ido-1];
							output[(ido<<1)-1] = -(ab[ido] + ab[ido]);
						}
					}
				}
				l1 = 1 - l1;
			}
			else if ( factor == 3 )
			{
				int i1 = iw + ido;
				if ( l1 != 0 )
					pass3Backward( ido, lprev, output, ab, iw-1, i1-1 );
				else
					pass3Backward( ido, lprev, ab, output, iw-1, i1-1 );
				l1 = 1 - l1;
			}
			else if ( factor == 5 )
			{
				int i1 = iw + ido;
				int i2 = i1 + ido;
				int i3 = i2 + ido;
				if ( l1 != 0 )
					pass5Backward( ido, lprev, output, ab, iw-1, i1-1, i2-1, i3-1 );
				else
					pass5Backward( ido, lprev, ab, output, iw-1, i1-1, i2-1, i3-1 );
				l1 = 1 - l1;
			}
			else
			{
				// The generic pass leaves its result in array1 unless ido is 1, in which case the
				// result ends in array4. The flag is therefore flipped only in that case.
				if ( l1 != 0 )
					passGenericBackward( ido, factor, lprev, idl1, output, output, output, ab, ab, iw-1 );
				else
					passGenericBackward( ido, factor, lprev, idl1, ab, ab, ab, output, output, iw-1 );
				if ( ido == 1 )
					l1 = 1 - l1;
			}
			// lprev and iw advance after each pass, whereas forward updates its counters before
			// each pass.
			lprev = l2;
			iw += ( factor-1 ) * ido;
		}
		if ( l1 != 0 )
			return output;
		return ab;
	}

	
	/**
	 *@param ido - IDO
	 *@param ip  - IP
	 *@param l1 - L1
	 *@param idl1 - IDL1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param array3 - ARRAY3
	 *@param array4 - ARRAY4
	 *@param array5 - ARRAY5
	 *@param in1  - IN1
	 */
	private void passGenericBackward
	(
		int ido, 
		int ip, 
		int l1, 
		int idl1, 
		double array1[], 
		double array2[], 
		double array3[], 
		double array4[], 
		double array5[], 
		int in1 //in1 is starting position in the twiddle array 
	) 
	{
		// Rotation rows used only in the idl1 == 1 branch below.
		double[] c1 = new double[256];
		double[] c2 = new double[256];
		double[] cf = new double[256];
		double[] ch2 = new double[256];
		double[] wtr = new double[256];
		double[] wti = new double[256];
		
		// Same pairing of views as in the forward generic pass: cc, ch and c share one buffer, and
		// chold and cold share the other.
		Matrix3D cc = new Matrix3D(array1, ido,ip);
		Matrix3D ch = new Matrix3D(array2, ido,l1);
		Matrix2D c = new Matrix2D(array3, idl1);
		Matrix3D chold = new Matrix3D(array4, ido, l1);
		Matrix2D cold = new Matrix2D(array5, idl1);
		
		double argh = 2.0 * Math.PI / ip;
		double argh_cos = Math.cos( argh );
		double argh_sin = Math.sin( argh );		

		int idp2 = ido + 2;
		int nbd = (ido - 1)/ 2;
		int ipph = (ip + 1)/ 2;
		
		// Undoes the forward placement, starting with leg 0, which is copied unchanged into chold.
		if ( ido >= l1) 
		{
			for ( int k = 0; k < l1; ++k) 
			{
				for ( int i = 1; i <= ido; ++i) 
					chold.set( 0, k, i-1, cc.get(k, 0, i-1));
			}
		}
		else 
		{
			for ( int i = 1; i <= ido; ++i) 
			{
				for ( int k = 0; k < l1; ++k) 
					chold.set( 0, k, i-1, cc.get(k, 0, i-1));
			}
		}
	
		// Each stored element-0 value stands for itself and its conjugate mirror, so it is doubled
		// while the mirror pairs j and jc are unpacked.
		for (int j = 2; j <= ipph; ++j) 
		{
			int jc = ip + 2 - j;
			int j2 = j + j;
			for ( int k = 0; k < l1; ++k) 
			{
				chold.set( j-1, k, 0, cc.get( k, j2-3, ido-1) + cc.get( k, j2-3, ido-1));
				chold.set( jc-1, k, 0, cc.get( k, j2-2, 0) + cc.get( k, j2-2, 0));
			}
		}
	
		// Complex pairs are rebuilt from the value at i in leg 2j-2 and the mirrored value at ic
		// in leg 2j-3, giving the sum leg j and the difference leg jc.
		if ( ido != 1 )
		{
			if ( nbd >= l1 ) 
			{
				for ( int j = 2; j <= ipph; ++j) 
				{				
					int jc = ip + 2 - j; 
					for ( int k = 0; k < l1; ++k) 
					{
						for (int i = 3; i <= ido; i = i + 2) 
						{ 
							int ic = idp2 - i;
							chold.set( j-1, k, i-2, cc.get( k, (j<<1)-2, i-2) + cc.get( k, (j<<1)-3, ic-2));
							chold.set( jc-1, k, i-2, cc.get( k, (j<<1)-2, i-2) - cc.get( k, (j<<1)-3, ic-2));
							chold.set( j-1, k, i-1, cc.get( k, (j<<1)-2, i-1) - cc.get( k, (j<<1)-3, ic-1));
							chold.set( jc-1, k, i-1, cc.get( k, (j<<1)-2, i-1) + cc.get( k, (j<<1)-3, ic-1));
						}
					}
				}	
			}//end of if ( nbd >= l1 )
			else 
			{
				for ( int j = 2; j <= ipph; ++j )
				{
					int jc = ip + 2 - j; 
					for ( int i = 3; i <= ido; i = i + 2) 
					{
						int ic = idp2 - i;
						for ( int k = 0; k < l1; ++k) 
						{
							chold.set( j-1, k, i-2, cc.get( k, (j<<1)-2, i-2) + cc.get( k, (j<<1)-3, ic-2));
							chold.set( jc-1, k, i-2, cc.get( k, (j<<1)-2, i-2) - cc.get( k, (j<<1)-3, ic-2));
							chold.set( j-1, k, i-1, cc.get( k, (j<<1)-2, i-1) - cc.get( k, (j<<1)-3, ic-1));
							chold.set( jc-1, k, i-1, cc.get( k, (j<<1)-2, i-1) + cc.get( k, (j<<1)-3, ic-1));
						}
					}
				}
			}//end of if-else ( nbd >= l1 )
		}
		
		// The same rotation recurrence as the forward generic pass, now reading cold and
		// accumulating into c.
		double ai1 = 1.0;	
		double ai2 = 0.0;
		if ( idl1 != 1 )
		{
			for (int i = 2; i <= ipph; ++i) 
			{
				int ipp2 = ip + 2 - i;
				double ar1_cos = argh_cos*ai1-argh_sin*ai2;
				ai2 =  argh_cos*ai2+argh_sin*ai1;
				ai1 = ar1_cos;
				
				for ( int k = 1; k <= idl1; ++k) 
				{			
					c.set( i-1, k-1, cold.get( 0, k-1) + ai1*cold.get( 1, k-1));
					c.set( ipp2-1, k-1, ai2*cold.get( ip-1, k-1));
				}
	
				double ar2 = ai1;
				double as2 = ai2;
				double dc2 = ai1;
				double ds2 = ai2;

				for ( int j = 3; j <= ipph; ++j) 
				{
					int jc = ip + 2 - j; 
						
					double dc2_cos = ar2*dc2-as2*ds2;
					ds2 =   ar2*ds2+as2*dc2;
					dc2 = dc2_cos;			
				
					for (int k = 1; k <= idl1; ++k) 
					{
						c.add( i-1, k-1, dc2*cold.get( j-1, k-1));
						c.add( ipp2-1, k-1, ds2*cold.get( jc-1, k-1));					
					}
				}
			}
		
			// Row 0 of cold accumulates rows 1 to ipph-1.
			for (int i = 2; i <= ipph; ++i) 
			{
				for (int k = 1; k <= idl1; ++k) 
					cold.add( 0, k-1, cold.get( i-1, k-1));			
			}
		
		}
		else 
		{
			// rotations are processed in blocks of 256
			for ( int ik = 0; ik <= ipph-2; ik += 256 ) 
			{
				// Block sizing works as in the forward pass; for ip up to 513, a single block
				// covers every rotation.
				int ktmax = Math.min(ipph-1-ik, 256 );
				for (int kt = 0; kt < ktmax; ++kt) 
				{
					double ar1_cos = argh_cos*ai1-argh_sin*ai2;
					ai2 =  argh_cos*ai2+argh_sin*ai1;
					ai1 = ar1_cos;

					wtr[kt] = ai1;
					c2[kt] = ai1;
					cf[kt] = ai1;
					c1[kt] = ai2;
					wti[kt] = ai2;
					ch2[kt] = ai2;
				}
			
				for (int kt = 0; kt < ktmax; ++kt) 
				{
					c.set( ik + kt + 1, 0, cold.get( 0, 0) + wtr[kt]*
							cold.get( 1, 0));
					c.set( ip - ik - kt - 1, 0, wti[kt]*cold.get( ip-1, 0));
				}
				
				for (int j = 1; j <= ipph-2; ++j) 
				{
					for (int kt = 0; kt < ktmax; ++kt)
					{
						double cs = c1[kt]*cf[kt];
						cf[kt] = c2[kt]*cf[kt]-c1[kt]*ch2[kt];
						c.add( ik + kt + 1, 0, cf[kt]*cold.get( j+1, 0));
						ch2[kt] =  c2[kt]*ch2[kt]+cs;
						c.add( ip - ik - kt - 1, 0, ch2[kt]*cold.get( ip - j - 1, 0));						
					}
				}				
			}
		
			for (int j = 2; j <= ipph; ++j) 
				cold.add(0, 0, cold.get( j-1, 0));
		}
		
		// Each mirror pair is recombined. Because the sine part lives in leg jc, legs j and jc
		// become the difference and the sum, which restores separate legs for element 0.
		for ( int j = 2; j <= ipph; ++j ) 
		{
			int jc = ip + 2 - j;
			for ( int k = 0; k < l1; ++k) 			
			{
				chold.set( j-1, k, 0, ch.get( j-1, k, 0) - ch.get( jc-1, k, 0));
				chold.set( jc-1, k, 0, ch.get( j-1, k, 0) + ch.get( jc-1, k, 0));
			}
		}
	
		// With ido of 1 the result is already complete in chold. That is why backward flips its
		// flag in this case.
		if ( ido == 1 ) return;
				
		// Adding or subtracting the partner's swapped real and imaginary parts applies the factor
		// of plus or minus i that the sine term carries.
		if ( nbd >= l1 ) 
		{
			for ( int j = 2; j <= ipph; ++j) 
			{				
				int jc = ip + 2 - j; 
				for ( int k = 0; k < l1; ++k) 
				{
					for (int i = 3; i <= ido; i = i + 2) 
					{ 
						chold.set( j-1, k, i-2, ch.get( j-1, k, i-2) - ch.get( jc-1, k, i-1));
						chold.set( jc-1, k, i-2, ch.get( j-1, k, i-2) + ch.get( jc-1, k, i-1));
						chold.set( j-1, k, i-1, ch.get( j-1, k, i-1) + ch.get( jc-1, k, i-2));
						chold.set( jc-1, k, i-1, ch.get( j-1, k, i-1) - ch.get( jc-1, k, i-2));
					}
				}
			}	
		}
		else 
		{
			for ( int j = 2; j <= ipph; ++j )
			{
				int jc = ip + 2 - j; 
				for ( int i = 3; i <= ido; i = i + 2) 
				{
					for ( int k = 0; k < l1; ++k) 
					{
						chold.set( j-1, k, i-2, ch.get( j-1, k, i-2) - ch.get( jc-1, k, i-1));
						chold.set( jc-1, k, i-2, ch.get( j-1, k, i-2) + ch.get( jc-1, k, i-1));
						chold.set( j-1, k, i-1, ch.get( j-1, k, i-1) + ch.get( jc-1, k, i-2));
						chold.set( jc-1, k, i-1, ch.get( j-1, k, i-1) - ch.get( jc-1, k, i-2));
					}
				}
			}
		}

		// Row 0 and element 0 of each leg are copied back. Legs 1 to ip-1 are then multiplied by
		// their unconjugated twiddles, at the same offsets forward used.
		c.set(0, 0, cold.get(0, 0));
		if ( idl1 != 1 )
		{
			for ( int ik = 2; ik <= idl1; ++ik) 
				c.set(0, ik-1, cold.get(0, ik-1));
		}
		
		for ( int j = 2; j <= ip; ++j) 
		{
			for ( int k = 0; k < l1; ++k) 
				ch.set( j-1, k, 0, chold.get( j-1, k, 0));			
		}
		
		// Returning after this ordering means the second loop nest runs only when nbd is at least
		// l1.
		if ( nbd < l1) 
		{
			int is = -ido;
			for ( int j = 1; j <= ip-1; ++j ) 
			{
				for ( int i = 1; i <= (ido-1)/2; ++i) 
				{
					for ( int k = 0; k < l1; ++k) 
					{
						ch.set( j, k, (i<<1)-1, 
							twiddles[in1+is+ido*j+
							         (i-1<<1)]*chold.get(j, k, (i<<1)-1)
						  -twiddles[in1+is+ido*j+
						            (i<<1)-1]*chold.get(j, k, (i-1<<1)+2));
						ch.set( j, k, (i-1<<1)+2,
						  twiddles[in1+is+ido*j+
						            (i-1<<1)]*chold.get(j, k, (i-1<<1)+2)
						  +twiddles[in1+is+ido*j+
						            (i<<1)-1]*chold.get(j, k, (i<<1)-1));							
					}
				}
			}
			return;
		}

		int is = -ido;
		for ( int j = 1; j <= ip-1; ++j) 
		{
			for (int k = 0; k < l1; ++k) 
			{
				for ( int i = 1; i <= (ido-1)/2; ++i) 
				{
					ch.set( j, k, (i<<1)-1, 
						twiddles[in1+is+ido*j+
						         (i<<1)-2]*chold.get(j, k, (i<<1)-1)
							-twiddles[in1+is+ido*j+
							          (i<<1)-1]*chold.get(j, k, i<<1));
					ch.set( j, k, i<<1,
						twiddles[in1+is+ido*j+
						         (i<<1)-2]*chold.get(j, k, i<<1)
						  +twiddles[in1+is+ido*j+
						            (i<<1)-1]*chold.get(j, k, (i<<1)-1));							
				}
			}
		}
	}

	/**
	 *@param ido - IDO
	 *@param l1 - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 */
	private void pass3Backward
	(
		int ido, int l1,
		double []array1, double []array2, 
    	int in1, int in2 
	)
	{
		// The source is grouped by the radix 3 and the target by l1, the reverse of pass3Forward.
		Matrix3D a = new Matrix3D(array1, ido, 3);
		Matrix3D data = new Matrix3D(array2, ido, l1);
		
     	// Element 0: the stored real part at the end of leg 1 and the imaginary part at the start
     	// of leg 2 are doubled. They are then combined with cos 120 degrees and sin60.
     	for ( int k = 0; k < l1; ++k )
     	{ 
     		double tr2 = a.get( k, 1, ido-1) + a.get( k, 1, ido-1);
     		double cr2 = a.get( k, 0, 0) + ( -0.5 ) * tr2;
     		data.set( 0, k, 0, a.get( k, 0, 0) + tr2);
     		double ci3 = sin60 * ( a.get( k, 2, 0) + a.get( k, 2, 0) );
     		data.set( 1, k, 0, cr2 - ci3 );
     		data.set( 2, k, 0, cr2 + ci3 ); 
     	}
		
     	// With ido of 1 only element 0 exists.
     	if ( ido == 1 ) return;
		
		int idp2 = ido + 2;
		if ((ido-1)/2 >= l1) 
		{
			for ( int k = 0; k < l1; ++k) 	
			{
				for (int i = 3; i <= ido; i = i + 2) 
				{
					// The mirrored pair (i in leg 2, ic in leg 1) is unpacked into sums and
					// differences. Twiddles are then applied unconjugated: re*cos - im*sin and
					// im*cos + re*sin.
					int ic = idp2 - i;
					double tr2 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);
					double cr2 = a.get( k, 0, i-2) + ( -0.5 ) * tr2;
					data.set( 0, k, i-2, a.get( k, 0, i-2) + tr2);
					double ti2 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double ci2 = a.get( k, 0, i-1) + ( -0.5 ) * ti2;
					data.set( 0, k, i-1, a.get( k, 0, i-1) + ti2);
					double cr3 = sin60 * ( a.get( k, 2, i-2) - a.get( k, 1, ic-2) );
					double ci3 = sin60 * ( a.get( k, 2, i-1) + a.get( k, 1, ic-1) );
					
					double dr2 = cr2 - ci3;
					double dr3 = cr2 + ci3;
					double di2 = ci2 + cr3;
					double di3 = ci2 - cr3;
					
					data.set( 1, k, i-2, twiddles[in1+i-3] * dr2 - twiddles[in1+i-2] * di2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * di2 + twiddles[in1+i-2] * dr2);
					
					data.set( 2, k, i-2, twiddles[in2+i-3] * dr3 - twiddles[in2+i-2] * di3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * di3 + twiddles[in2+i-2] * dr3);
				}
			}

		}
		else 	
		{
			// Same body as the branch above, with the loops swapped.
			for (int i = 3; i <= ido; i = i + 2) 
			{
				for ( int k = 0; k < l1; ++k) 
				{
					int ic = idp2 - i;
					double tr2 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);
					double cr2 = a.get( k, 0, i-2) + ( -0.5 ) * tr2;
					data.set( 0, k, i-2, a.get( k, 0, i-2) + tr2);
					double ti2 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double ci2 = a.get( k, 0, i-1) + ( -0.5 ) * ti2;
					data.set( 0, k, i-1, a.get( k, 0, i-1) + ti2);
					double cr3 = sin60 * ( a.get( k, 2, i-2) - a.get( k, 1, ic-2) );
					double ci3 = sin60 * ( a.get( k, 2, i-1) + a.get( k, 1, ic-1) );
						
					double dr2 = cr2 - ci3;
					double dr3 = cr2 + ci3;
					double di2 = ci2 + cr3;
					double di3 = ci2 - cr3;
					
					data.set( 1, k, i-2, twiddles[in1+i-3] * dr2 - twiddles[in1+i-2] * di2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * di2 + twiddles[in1+i-2] * dr2);
						
					data.set( 2, k, i-2, twiddles[in2+i-3] * dr3 - twiddles[in2+i-2] * di3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * di3 + twiddles[in2+i-2] * dr3);
				}
			}			
		}
	}//end of pass3Backward
	
	/**
	 *@param ido - IDO
	 *@param l1 - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 *@param in3  - IN3
	 */
	private void pass4Backward(int ido, int l1, double []array1, double []array2,
			   		int in1, int in2, int in3
				)
	{
		// The source is grouped by the radix 4 and the target by l1.
		Matrix3D a = new Matrix3D(array1, ido, 4);
		
		Matrix3D data = new Matrix3D(array2, ido, l1);
		
		// Element 0: the inverse of forward's placement. The end of leg 1 and the start of leg 2
		// are doubled because each holds half of a conjugate pair.
		for ( int k = 0; k < l1; ++k ) 
		{
			double tr1 = a.get( k, 0, 0) - a.get( k, 3, ido-1);
			double tr2 = a.get( k, 0, 0) + a.get( k, 3, ido-1);
			double tr3 = a.get( k, 1, ido-1) + a.get( k, 1, ido-1);
			double tr4 = a.get( k, 2, 0) + a.get( k, 2, 0);
			data.set(0, k, 0, tr2 + tr3);
			data.set(1, k, 0, tr1 - tr4);
			data.set(2, k, 0, tr2 - tr3);
			data.set(3, k, 0, tr1 + tr4);
		}//end of for  ( int k = 0; k < l1; ++k ) 

		if ( ido <= 1 ) return;
		
		int idp2 = ido + 2;

		if ((ido-1)/2 >= l1) 
		{
			for ( int k = 0; k < l1; ++k ) 
			{
				for (int i = 3; i <= ido; i = i + 2) 
				{
					int ic = idp2 - i;
					// The ti and tr values combine leg 0 with mirrored leg 3 and leg 2 with
					// mirrored leg 1. The results are then twiddled back into legs 1 to 3.
					double ti1 = a.get( k, 0, i-1) + a.get( k, 3, ic-1);
					double ti2 = a.get( k, 0, i-1) - a.get( k, 3, ic-1);
					double ti3 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double tr4 = a.get( k, 2, i-1) + a.get( k, 1, ic-1);
					double tr1 = a.get( k, 0, i-2) - a.get( k, 3, ic-2);
					double tr2 = a.get( k, 0, i-2) + a.get( k, 3, ic-2);
					double ti4 = a.get( k, 2, i-2) - a.get( k, 1, ic-2);
					double tr3 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);

					data.set( 0, k, i-2, tr2 + tr3);
					double cr3 = tr2 - tr3;
					data.set( 0, k, i-1, ti2 + ti3);
					double ci3 = ti2 - ti3;
					double cr2 = tr1 - tr4;
					double cr4 = tr1 + tr4;
					double ci2 = ti1 + ti4;
					double ci4 = ti1 - ti4;
					
					data.set( 1, k, i-2, twiddles[in1+i-3] * cr2 - twiddles[in1+i-2] * ci2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * ci2 + twiddles[in1+i-2] * cr2);
					data.set( 2, k, i-2, twiddles[in2+i-3] * cr3 - twiddles[in2+i-2] * ci3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * ci3 + twiddles[in2+i-2] * cr3);
					data.set( 3, k, i-2, twiddles[in3+i-3] * cr4 - twiddles[in3+i-2] * ci4);
					data.set( 3, k, i-1, twiddles[in3+i-3] * ci4 + twiddles[in3+i-2] * cr4);
				}//end of for int-i
			}//end of int-k
		}//end of if ((ido-1)/2 >= l1) 
		else 
		{
			for (int i = 3; i <= ido; i = i + 2) 
			{
				for ( int k = 0; k < l1; ++k ) 
				{
					int ic = idp2 - i;
					double ti1 = a.get( k, 0, i-1) + a.get( k, 3, ic-1);
					double ti2 = a.get( k, 0, i-1) - a.get( k, 3, ic-1);
					double ti3 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double tr4 = a.get( k, 2, i-1) + a.get( k, 1, ic-1);
					double tr1 = a.get( k, 0, i-2) - a.get( k, 3, ic-2);
					double tr2 = a.get( k, 0, i-2) + a.get( k, 3, ic-2);
					double ti4 = a.get( k, 2, i-2) - a.get( k, 1, ic-2);
					double tr3 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);

					data.set( 0, k, i-2, tr2 + tr3);
					double cr3 = tr2 - tr3;
					data.set( 0, k, i-1, ti2 + ti3);
					double ci3 = ti2 - ti3;
					double cr2 = tr1 - tr4;
					double cr4 = tr1 + tr4;
					double ci2 = ti1 + ti4;
					double ci4 = ti1 - ti4;
					
					data.set( 1, k, i-2, twiddles[in1+i-3] * cr2 - twiddles[in1+i-2] * ci2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * ci2 + twiddles[in1+i-2] * cr2);
					data.set( 2, k, i-2, twiddles[in2+i-3] * cr3 - twiddles[in2+i-2] * ci3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * ci3 + twiddles[in2+i-2] * cr3);
					data.set( 3, k, i-2, twiddles[in3+i-3] * cr4 - twiddles[in3+i-2] * ci4);
					data.set( 3, k, i-1, twiddles[in3+i-3] * ci4 + twiddles[in3+i-2] * cr4);
				}
			}
		}

		// For even ido, the middle element is handled with sqrt2 in place of the table. sqrt2 is
		// twice forward's halfSqrt2, which matches the unscaled inverse.
		if ( ido % 2 != 1 )
		{
			for ( int k = 0; k < l1; ++k ) 
			{
				double ti1 = a.get( k, 1, 0) + a.get( k, 3, 0);
				double ti2 = a.get( k, 3, 0) - a.get( k, 1, 0);
				double tr1 = a.get( k, 0, ido-1) - a.get( k, 2, ido-1);
				double tr2 = a.get( k, 0, ido-1) + a.get( k, 2, ido-1);
				data.set( 0, k, ido-1, tr2 + tr2);
				data.set( 1, k, ido-1, sqrt2 * ( tr1 - ti1 ));
				data.set( 2, k, ido-1, ti2 + ti2);
				data.set( 3, k, ido-1, -sqrt2 * ( tr1 + ti1 ));
			}
		}
	}

	
	/**
	 *@param ido - IDO
	 *@param l1 - L1
	 *@param array1 - ARRAY1
	 *@param array2 - ARRAY2
	 *@param in1  - IN1
	 *@param in2  - IN2
	 *@param in3  - IN3
	 *@param in4  - IN4
	 */
	private void pass5Backward
	(
		int ido,
		int l1, 
		double []array1, 
		double []array2, 
		int in1, 
		int in2,
		int in3,
		int in4
	)
	{
		// The source is grouped by the radix 5 and the target by l1.
		Matrix3D a = new Matrix3D(array1, ido, 5);
		
		Matrix3D data = new Matrix3D(array2, ido, l1);
		
		
		// Element 0: the stored values at the end of leg 1, start of leg 2, end of leg 3 and start
		// of leg 4 are doubled and combined with the fifth-root constants. Legs 1 and 4, and legs
		// 2 and 3, come out as sum and difference pairs.
		for ( int k = 0; k < l1; ++k ) 
		{
			double ti5 = a.get( k, 2, 0) + a.get( k, 2, 0);
			double ti4 = a.get( k, 4, 0) + a.get( k, 4, 0);
			double tr2 = a.get( k, 1, ido-1) + a.get( k, 1, ido-1);
			double tr3 = a.get( k, 3, ido-1) + a.get( k, 3, ido-1);
			data.set( 0, k, 0, a.get( k, 0, 0) + tr2 + tr3);
			double cr2 = a.get( k, 0, 0) + sin18 * tr2 + negCos36 * tr3;
			double cr3 = a.get( k, 0, 0) + negCos36 * tr2 + sin18 * tr3;
			double ci5 = cos18 * ti5 + sin36 * ti4;
			double ci4 = sin36 * ti5 - cos18 * ti4;
			data.set( 1, k, 0, cr2 - ci5);
			data.set( 2, k, 0, cr3 - ci4);
			data.set( 3, k, 0, cr3 + ci4);
			data.set( 4, k, 0, cr2 + ci5);
		}

		if ( ido == 1 ) 
			return;
		int idp2 = ido + 2;
		if ((ido-1)/2 >= l1) 
		{
			for ( int k = 0; k < l1; ++k ) {
				for (int i = 3; i <= ido; i = i + 2) {
					// Mirrored unpacking of legs 1 and 2 and of legs 3 and 4, using the same
					// cosine and sine weights as forward.
					int ic = idp2 - i;
					double ti5 = a.get( k, 2, i-1) + a.get( k, 1, ic-1);
					double ti2 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double ti4 = a.get( k, 4, i-1) + a.get( k, 3, ic-1);
					double ti3 = a.get( k, 4, i-1) - a.get( k, 3, ic-1);
					double tr5 = a.get( k, 2, i-2) - a.get( k, 1, ic-2);
					double tr2 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);
					double tr4 = a.get( k, 4, i-2) - a.get( k, 3, ic-2);
					double tr3 = a.get( k, 4, i-2) + a.get( k, 3, ic-2);
					data.set( 0, k, i-2, a.get( k, 0, i-2) + tr2 + tr3);
					data.set( 0, k, i-1, a.get( k, 0, i-1) + ti2 + ti3);
					double cr2 = a.get( k, 0, i-2) + sin18 * tr2 + negCos36 * tr3;
					double ci2 = a.get( k, 0, i-1) + sin18 * ti2 + negCos36 * ti3;
					double cr3 = a.get( k, 0, i-2) + negCos36 * tr2 + sin18 * tr3;
					double ci3 = a.get( k, 0, i-1) + negCos36 * ti2 + sin18 * ti3;
					double cr5 = cos18 * tr5 + sin36 * tr4;
					double ci5 = cos18 * ti5 + sin36 * ti4;
					double cr4 = sin36 * tr5 - cos18 * tr4;
					double ci4 = sin36 * ti5 - cos18 * ti4;

					// The dr and di values merge the cosine and sine parts into the four twiddled
					// legs before the twiddles are applied.
					double dr3 = cr3 - ci4 ;
					double dr4 = cr3 + ci4 ;
					double di3 = ci3 + cr4;
					double di4 = ci3 - cr4;
					double dr5 = cr2 + ci5;
					double dr2 = cr2 - ci5;
					double di5 = ci2 - cr5;
					double di2 = ci2 + cr5;

					data.set( 1, k, i-2, twiddles[in1+i-3] * dr2 - twiddles[in1+i-2] * di2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * di2 + twiddles[in1+i-2] * dr2);
					data.set( 2, k, i-2, twiddles[in2+i-3] * dr3 - twiddles[in2+i-2] * di3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * di3 + twiddles[in2+i-2] * dr3);
					data.set( 3, k, i-2, twiddles[in3+i-3] * dr4 - twiddles[in3+i-2] * di4);
					data.set( 3, k, i-1, twiddles[in3+i-3] * di4 + twiddles[in3+i-2] * dr4);
					data.set( 4, k, i-2, twiddles[in4+i-3] * dr5 - twiddles[in4+i-2] * di5); 
					data.set( 4, k, i-1, twiddles[in4+i-3] * di5 + twiddles[in4+i-2] * dr5);
				}
			}			
		}
		else 
		{
			// Same body as the branch above, with the loops swapped.
			for (int i = 3; i <= ido; i = i + 2) 
			{
				for ( int k = 0; k < l1; ++k ) 
				{
					int ic = idp2 - i;
					double ti5 = a.get( k, 2, i-1) + a.get( k, 1, ic-1);
					double ti2 = a.get( k, 2, i-1) - a.get( k, 1, ic-1);
					double ti4 = a.get( k, 4, i-1) + a.get( k, 3, ic-1);
					double ti3 = a.get( k, 4, i-1) - a.get( k, 3, ic-1);
					double tr5 = a.get( k, 2, i-2) - a.get( k, 1, ic-2);
					double tr2 = a.get( k, 2, i-2) + a.get( k, 1, ic-2);

					double tr4 = a.get( k, 4, i-2) - a.get( k, 3, ic-2);
					double tr3 = a.get( k, 4, i-2) + a.get( k, 3, ic-2);

					data.set( 0, k, i-2, a.get( k, 0, i-2) + tr2 + tr3);
					data.set( 0, k, i-1, a.get( k, 0, i-1) + ti2 + ti3);

					double cr2 = a.get( k, 0, i-2) + sin18 * tr2 + negCos36 * tr3;
					double ci2 = a.get( k, 0, i-1) + sin18 * ti2 + negCos36 * ti3;
					double cr3 = a.get( k, 0, i-2) + negCos36 * tr2 + sin18 * tr3;
					double ci3 = a.get( k, 0, i-1) + negCos36 * ti2 + sin18 * ti3;

					double cr5 = cos18 * tr5 + sin36 * tr4;
					double ci5 = cos18 * ti5 + sin36 * ti4;
					double cr4 = sin36 * tr5 - cos18 * tr4;
					double ci4 = sin36 * ti5 - cos18 * ti4;

					double dr3 = cr3 - ci4 ;
					double dr4 = cr3 + ci4 ;
					double di3 = ci3 + cr4;
					double di4 = ci3 - cr4;
					double dr5 = cr2 + ci5;
					double dr2 = cr2 - ci5;
					double di5 = ci2 - cr5;
					double di2 = ci2 + cr5;

					data.set( 1, k, i-2, twiddles[in1+i-3] * dr2 - twiddles[in1+i-2] * di2);
					data.set( 1, k, i-1, twiddles[in1+i-3] * di2 + twiddles[in1+i-2] * dr2);

					data.set( 2, k, i-2, twiddles[in2+i-3] * dr3 - twiddles[in2+i-2] * di3);
					data.set( 2, k, i-1, twiddles[in2+i-3] * di3 + twiddles[in2+i-2] * dr3);
					data.set( 3, k, i-2, twiddles[in3+i-3] * dr4 - twiddles[in3+i-2] * di4);
					data.set( 3, k, i-1, twiddles[in3+i-3] * di4 + twiddles[in3+i-2] * dr4);
					data.set( 4, k, i-2, twiddles[in4+i-3] * dr5 - twiddles[in4+i-2] * di5); 
					data.set( 4, k, i-1, twiddles[in4+i-3] * di5 + twiddles[in4+i-2] * dr5);
				}
			}
		}		
	}
	
	
	/**
	 * Small self test: prints the significant forward FFT results of a sampled sine wave.
	 *
	 * @param args not used
	 */
	public static void main(String[] args) 
	{
		// 101 is prime, so its only factor is 101. This runs just the generic forward pass with
		// ido 1 and idl1 1, the branch that rotates in blocks of 256.
		double x[] = new double[101];
		for (int idx = 0;  idx< 101; idx++) 
		{
			// ten full periods over the 101 samples
			x[idx] = Math.sin( 0.6220975551662956 * idx );
		}
		FFT_TC fft = new FFT_TC( 101 );
		
		double[] result = fft.forward(x);
		System.out.print("Number or FFT results=  " + result.length +
				" Number of input points= " + x.length);

		// Only entries whose magnitude exceeds Constants.DIFF are printed, so near-zero bins are
		// skipped.
		for ( int index = 0; index < result.length; ++index )
		if ( Math.abs(result[index]) > Constants.DIFF ) 
			{
			System.out.print( " Number= " + index +
					" result= " + result[index]);
			}	
	}
}
