/*
 * Accepts a gene only when the second argument is a Parameter with the same name as the gene's
 * allele and its value lies within the allele's inclusive constraint range, for example 5 against
 * [0, 10]. A null allele or a null second argument is rejected.
 */
package lordano.core.Math.Genetic;

import org.jgap.Gene;
import org.jgap.IChromosome;
import org.jgap.IGeneConstraintChecker;

import lordano.core.Math.Parameter;

public class GeneParamConstraintChecker
    implements IGeneConstraintChecker {

  public GeneParamConstraintChecker() {
  }

  public boolean verify(Gene newgene, Object donotconsider, IChromosome a_pop,
                        int a_geneIndex) {
    boolean accept = false;
    Parameter p;
    double val;
    if ( (p = (Parameter)newgene.getAllele()) != null && donotconsider != null &&
        p.getName().equals(( (Parameter) donotconsider).getName())) {
      if ( (val = ( (Parameter) donotconsider).getValue()) >= p.getConstraintMin() &&
          val <= p.getConstraintMax()) {
        accept = true;
      }
    }
    return accept;
  }
}
