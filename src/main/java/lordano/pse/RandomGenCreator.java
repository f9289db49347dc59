package lordano.pse;

import cern.jet.random.AbstractDistribution;
import cern.jet.random.BreitWigner;
import cern.jet.random.Normal;
import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;

import java.util.concurrent.atomic.AtomicInteger;

import lordano.utils.UtilsLeo;

/**
 * Layer of indirection for setting up error generators
 */
public class RandomGenCreator {
	
 public static  final int NORMAL = 0;
 public static final int UNIFORM = 1;
 public static final int CAUCHY = 2;
 public static final int MIXED = 3;
 public static final int CORRELATED = 4;
 
 public static final String Label[] = {"Normal", "Uniform", "Cauchy", "MixedNoise", "CorrelatedNoise"};
 public static final String RandomLabel[] = {"Normal", "Uniform", "Cauchy"};

 private double cauchyCutOf = 5.0;
 private int sysPercent = 20;
 private int trials = 10;
 private int mixType = NORMAL;
 private double correlation = 0.5;
 private int points = 1;
 private int randomType = NORMAL;
 private static final AtomicInteger seedOffset = new AtomicInteger();
 
 /**
  * Creates a generator of the given type with default settings,
  * seeded from the current time plus n
  */
 public static AbstractDistribution getGenerator(int type, int n) {
 AbstractDistribution rng=null;
 // The long millisecond value is cut to int before seeding.
 MersenneTwister mt = new MersenneTwister((int) (System.currentTimeMillis() + n));
 
 switch (type) {

 case 0: rng  = new Normal(0.0, 1.0, mt);break;

 case 1: rng = new Uniform(-1.75,1.75,mt);break;

 case 2: rng = new BreitWigner(0.0, 1.0, 5.0, mt);break;

 case 3: rng = new MixedError(new SinusoidalError(10,0), getGenerator(NORMAL,n), 20);break;

 case 4: rng = new CorrelatedError(getGenerator(NORMAL,n), 0.5,10);break;

 } //end case
return rng;
} //end getGenerator

 /**
  * 
  * @param type if specified type differs from rand gen type
  */
 public AbstractDistribution getRandGenerator(int type) {
	 AbstractDistribution rng=null;
	 MersenneTwister mt = new MersenneTwister((int) System.currentTimeMillis() + seedOffset.getAndIncrement());
	 
	 switch (type) {

	 case 0: rng  = new Normal(0.0, 1.0, mt);break;

	 case 1: rng = new Uniform(-1.75,1.75,mt);break;

	 case 2: rng = new BreitWigner(0.0, 1.0, cauchyCutOf, mt);break;
	 
	 case 3: rng =  new MixedError(new SinusoidalError(trials,0), getRandGenerator(mixType), sysPercent);break;

	 case 4: rng = new CorrelatedError(getRandGenerator(mixType), correlation,points);break;

	 } //end case
	return rng;
 }
	

 /** Uses the configured random type */
 public AbstractDistribution getRandGenerator() {
	 return getRandGenerator(randomType);
 }
 

	public void setRandomType(int type) {
	randomType = type;
	}
	
	public int getRandomType() {
		return randomType;
	}
	
	/* cuttoff for the Cauchy function
	 *  Default is 5
	 */
	public void setCauchyCutOf(double co) {
	 cauchyCutOf = co;
	}
	
	public double getCauchyCutOf() {
		return cauchyCutOf;
	}

	
	// precentage systematic error goes to for last mixed error
	//default is 20
	public void setSysPercent(int sys) {
		 sysPercent = sys;
		}
		
		public int getSysPercent() {
			return sysPercent;
		}

		
		// number of runs over which systematic error varies.
		//default is 10
		public void setTrials(int t) {
		 trials = t;
		}
		
		public int getTrials() {
			return trials;
		}
		
		// value of random noise component for the last mixed error
		public void setMixType(int type) {
			 mixType = type;
			}
			
			public int getMixType() {
				return mixType;
			}
		
			// value of correlation coeffecient for the last correlated error
			public void setCorrelation(double cor) {
				 correlation = cor;
				}
				
			public double getCorrelation() {
				return correlation;
			}
				
		
				public void setPoints(int pts) {
					 points = pts;
					}

	public static void main(String[] args) {
		AbstractDistribution aa = getGenerator(1,0);
 for (int i = 0; i < 20; i++) {
	 System.out.println("Number "+ i +" = " + 
			 UtilsLeo.trimDoubleToString(aa.nextDouble(), 2));
 }
	}


}
