/*
 * Takes results from a repeated (dynamic) measurement run and passes them to a GUI panel.
 * startMeasurement counts requests and records the start time on the first call. updateData keeps
 * only the displayed parameters, adds them to running statistics and pushes the statistics and a
 * formatted log entry to the panel. updateCalculationError counts failures. The panel must be set
 * with setReferenceGuiPanel before any of these calls, because log and the update methods
 * dereference it. The chart update option and the GOF limit decide whether a result is dropped
 * before it reaches the statistics.
 */
package lordano.io;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Document;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.DynamicStatistics;
import lordano.core.Math.Parameter;
import lordano.core.Math.ParameterStatistics;
import lordano.ui.controls.DynamicMeasControllerIF;
import lordano.ui.dialog.DynamicBatchPanelIF;
import lordano.utils.UtilsLeo;

public class DynamicMeasurementModbusController implements DynamicMeasControllerIF {

    private final Category logger = Category.getInstance(
            DynamicMeasurementModbusController.class);
    private DynamicBatchPanelIF referencePanel;
    /**
     * Only the value AUTO_EXCLUDE changes behaviour: with it, updateData drops results whose gof
     * is not below gofLimit.
     */
    private String chartUpdateOption = "AUTOUPDATE";
    /**
     * A result is excluded only when its gof is at least this value, so the large default lets
     * almost every result through until setChartUpdateOption gives a tighter limit.
     */
    private double gofLimit = 1.0e16;
    /**
     * Set to 1 on the first request and incremented on each later one, so the log shows the
     * request number.
     */
    private int measurementCount;
    private int failureCount;
    /**
     * Shared accumulator: each accepted result adds its displayed parameters, so the statistics
     * cover every accepted result since construction.
     */
    private final DynamicStatistics dynamicStatistics = new DynamicStatistics();
    /**
     * Zero means no measurement has started yet. startMeasurement uses it as a first-call flag,
     * and all logged elapsed times are measured from it.
     */
    private long startTime;

    /*constructor*/
    public DynamicMeasurementModbusController() {
    }
    private String name;
    private FilmStack filmStack;

    /**
     * Requires referencePanel to be set; with a null panel this throws NullPointerException.
     */
    private void log(String msg) {
        this.referencePanel.updateLog(msg);
    }

    @Override
    public boolean setResultsSaveFile(File file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean setLoadReferencePath(String reffile) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMesRecipe(String recipe) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAcqusitionStrategy(int acqusitionStrategy) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setAcqusitionStrategyValue(int acqusitionStrategyValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setInterpolStrategy(int interpolStrategy) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRecipeStrategy(int reicpeStrategy) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFixedParameter(double value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setLog(boolean yes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setMesLog(boolean yes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean saveConfiguration() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Document loadConfiguration() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FilmStack getFilmstack() {
        return this.filmStack;

    }

    /**
     * The stack is stored even when it is rejected; the result is false when it has no calculation
     * parameters. filmStack must be non-null, since hasCalcParameters is called on it.
     */
    @Override
    public boolean setFilmstack(FilmStack filmStack) {
        this.filmStack = filmStack;
        boolean isValid = true;
        if (!(this.filmStack.hasCalcParameters())) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns 0 when there is no stack or its displayed-names list is null or empty.
     */
    @Override
    public int getNumDisplayedParam() {
        int size = 0;
        List names;
        if ((this.filmStack != null) && (names = this.filmStack.getDisplayedNames()) != null && !names.isEmpty()) {
            size = names.size();
        }
        return size;
    }

    /**
     * The first call (startTime still 0) stamps the start time and sets the count to 1; later
     * calls only increment it, so the third call logs request 3. Always returns true.
     */
    @Override
    public boolean startMeasurement() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            log("Modbus: Sending first measurement request");

            this.measurementCount = 1;
        } else {
            ++this.measurementCount;
            log("Modbus: Sending  measurement request " + this.measurementCount);
        }

        return true;
    }

    @Override
    public boolean continueMeasurement() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stopMeasurementsRequests() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReferenceGuiPanel(DynamicBatchPanelIF panel) {
        this.referencePanel = panel;
    }

    /**
     * Each failure raises failureCount and logs the position, the elapsed time and the message.
     * The panel then gets null statistics and parameters with gof 0 for that position.
     */
    @Override
    public void updateCalculationError(String msg, String motionSystemPos, int position) {
        failureCount++;
        log("Calculation->failed Pos: " + motionSystemPos + " Sequence: " + position + "\n");
        // Milliseconds are converted to seconds and trimmed to 3 decimals, e.g. 12345 ms logs as
        // 12.345.
        double time = ((System.currentTimeMillis() - startTime) / 1000.0);
        log(UtilsLeo.trimDoubleToString(time, 3) + " > ");
        log(msg);
        this.referencePanel.updateStatus(position, this.failureCount);
        this.referencePanel.updateTableChart(null, null, position, motionSystemPos, 0);

    }

    @Override
    public void updateData(Parameter[] allParams, double gof, String motionSystemPos, int position) {
        logger.info("Calculation results are received and are being updated");
        // Null input is handled as a calculation failure, so it is counted in failureCount.
        if (allParams == null || !(allParams instanceof Parameter[])) {
            updateCalculationError("No calculated or displayed parameters found", motionSystemPos, position);
        } else {
            // ArrayUtils.add returns a new array on each call. params stays null if no parameter
            // is displayed.
            Parameter params[] = null;
            for (int i = 0; i < allParams.length; i++) {
                if (allParams[i].isDisplayed()) {
                    params = (Parameter[]) ArrayUtils.add(params, allParams[i]);
                }
            }
            // A result is accepted unless the option is AUTO_EXCLUDE and gof ≥ gofLimit. With a
            // limit of 5.0, gof 3.2 is accepted, while gof 7.0 is dropped with no log, no status
            // update and no failure count.
            if (!this.chartUpdateOption.equals("AUTO_EXCLUDE")
                    || this.chartUpdateOption.equals("AUTO_EXCLUDE") && gof < this.gofLimit) {
                DynamicStatistics statistics = this.dynamicStatistics;
                statistics.addParameters(params);
                ParameterStatistics dispStatistics[] = statistics.getStatistics();
                this.referencePanel.updateTableChart(dispStatistics, params, position, motionSystemPos, gof);

                double time = ((System.currentTimeMillis() - startTime) / 1000.0);
                log("Calculation  Pos: " + motionSystemPos + " Sequence: " + position + "\n");
                log("Time(s):" + UtilsLeo.trimDoubleToString(time, 3) + "\n");
                log(DynamicMeasurementModbusController.formatResults(params, gof));
                this.referencePanel.updateStatus(position, this.failureCount);
                referencePanel.updateTableChart(dispStatistics, params, position, motionSystemPos, gof);
            }
        }
    }

    /**
     * Writes one line "name : value+-CI" per displayed parameter, then a "Gof= " line and a blank
     * line. A null array gives an empty string.
     */
    private static String formatResults(Parameter params[], double gof) {
        StringBuffer buff = null;
        if (params != null) {
            buff = new StringBuffer();
            for (int j = 0; j < params.length; j++) {
                if (params[j].isDisplayed()) {
                    buff.append(params[j].getName() + " : ");
                    buff.append(params[j].getDisplayValue() + "+-" + params[j].getDisplayCI() + "\n");
                }
            }
            buff.append("Gof= " + gof + "\n\n");
        }
        if (buff == null) {
            return "";
        } else {
            return buff.toString();
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null or blank name is replaced by a single space and stored, so this never returns null.
     */
    @Override
    public String getName() {
        if (StringUtils.isBlank(this.name)) {
            this.name = " ";
        }
        return this.name;
    }

    @Override
    public boolean exportMeasurementData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getChartUpdateOption() {
        return this.chartUpdateOption;
    }

    @Override
    public double getGOFLimitValue() {
        return this.gofLimit;
    }

    /**
     * Both are set together. The limit only takes effect when the choice is AUTO_EXCLUDE.
     */
    @Override
    public void setChartUpdateOption(String choice, double gofvalue) {
        this.gofLimit = gofvalue;
        this.chartUpdateOption = choice;
    }
}
