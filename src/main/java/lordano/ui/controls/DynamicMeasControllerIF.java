/*
 * Extends the batch contract with measurement setup: the results file, the reference file to load,
 * the recipe, and the acquisition, interpolation and recipe strategy codes. It also adds a fixed
 * parameter sent with each measurement, logging switches, and configuration save and load.
 */
package lordano.ui.controls;

import java.io.File;

import org.jdom.Document;

/**
 * Controller interface for measurements in batch
 */
public interface DynamicMeasControllerIF extends DynamicBatchControllerIF {
    
    boolean setResultsSaveFile(File file);
    boolean setLoadReferencePath(String path);
    void setMesRecipe(String mesRecipe);
    void setAcqusitionStrategy(int acquisitionStrategy);
    void setAcqusitionStrategyValue(int acquisitionStrategyValue);
    void setInterpolStrategy(int interpolStrategy);
    void setRecipeStrategy(int strategy);    
    void setFixedParameter(double fixedParameter);
    
    void setLog(boolean generateLog);
    void setMesLog(boolean generateMesLog);
    boolean saveConfiguration();
    Document loadConfiguration();
}
