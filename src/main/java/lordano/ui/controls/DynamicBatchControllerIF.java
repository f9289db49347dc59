/*
 * Declares the batch measurement controller contract: film stack setup, start, continue and stop
 * of the request cycle, and the link to the GUI panel. It also covers the callbacks that deliver
 * each fit result or calculation error with its position and sequence number, naming, export, and
 * chart update settings with a goodness-of-fit limit.
 */
package lordano.ui.controls;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.ui.dialog.DynamicBatchPanelIF;

/**
 * Controller interface for measurements in batch
 */
public interface DynamicBatchControllerIF {
    
    FilmStack getFilmstack();
    boolean setFilmstack(FilmStack filmstack);
    int getNumDisplayedParam();
    boolean startMeasurement();
    boolean continueMeasurement();
    void stopMeasurementsRequests();

    void setReferenceGuiPanel(DynamicBatchPanelIF referencePanel);
    void updateCalculationError(String text, String position, int sequence);
    void updateData(Parameter[] parameters, double chi2, String position, int sequence);
    void setName(String name);
    String getName();
    boolean exportMeasurementData();
    String getChartUpdateOption();
    double getGOFLimitValue();
    void setChartUpdateOption(String option, double gofLimit);
}
