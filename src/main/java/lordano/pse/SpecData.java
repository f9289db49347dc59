package lordano.pse;

import cern.jet.random.AbstractDistribution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is to keep the correlation between each spectroscopic
 * measurement (directly measured data) and any Syntehetic measurements
 * (data computed FROM actual measurements).
 * USes:
 * 1. To calculate error probabilities and sample sets of single spectroscopic
 * measurements
 * 2. to be able to average synthetic measuremetns
 */
public class SpecData {

    /**
     * Clones of every added point, in the order they were added, over all specs.
     */
    private Vector points = new Vector(200);
    /**
     * Keeps the original vectors; the i-th spec is paired with the i-th distribution.
     */
    private Vector specs = new Vector(2);
    private ArrayList distributions = new ArrayList(3);
    private Vector syntheticData;

    public void addSpec(Vector data){
        int len = data.size();
        try {
            for (int i=0; i<len;i++){
                // A clone failure stops copying the rest of this spec, while the spec is still
                // added whole.
                this.points.add(((SyntheticPoint)data.get(i)).clone());
            }
        }catch (CloneNotSupportedException e){}
        specs.add(data);
    }
    public Vector getData(){
        return(points);
    }
    /**
     * Generates and returns synthetic measurements whose errors are caused by a special
     * distribution.
     */
    public Vector getSyntheticData(AbstractDistribution distribution){
        int len = points.size();
        Vector synthData = new Vector(len);
        SyntheticPoint p = null;
        for (int i=0; i<len; i++){
            try {
                p = (SyntheticPoint)((SyntheticPoint)points.get(i)).clone();
            }catch (CloneNotSupportedException e){}
            // If the clone fails, p keeps the previous point or is null, and this call then fails.
            p.addSpecialError(distribution, p.getNominalError());
            synthData.add(p);
        }
        return(synthData);
    }

    /**
     * Method which calculates a synthetic measurement for each experimental measurement
     * which is added to the profile by addSpec(), using the distribution of its spec.
     * @return the synthetic measurements
     */
    public Vector getSyntheticData(){
        if (distributions.isEmpty()){
            // Loaded once from the wizard definition; there must be at least as many distributions
            // as specs.
            distributions=PseWizardCntl.instance().getDefinition().getDistributions();
        }
        // The cache is sized on first call and then overwritten in place, so points added later do
        // not fit it.
        if (syntheticData == null ){
            int len = points.size();
            syntheticData = new Vector(len);
            for (int i=0;i<len;i++){
                syntheticData.add(null);
            }
        }
        int synthIndex = 0;
        SyntheticPoint p = null;
        int size = specs.size();

        for (int i=0; i<size;i++){
            Collection spec = (Collection)specs.get(i);
            // Spec i is always paired with distribution i.
            AbstractDistribution distribution = (AbstractDistribution)distributions.get(i);
            Iterator it = spec.iterator();
            while (it.hasNext()){
                try {
                    p = (SyntheticPoint)((SyntheticPoint)it.next()).clone();
                }catch (CloneNotSupportedException e){}
                p.addSpecialError(distribution, p.getNominalError());
                // Filled in spec order, which matches the order of points built by addSpec.
                syntheticData.setElementAt(p, synthIndex);
                synthIndex++;
            }
        }
        return(syntheticData);
    }

}
