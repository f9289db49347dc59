/*
 * Gathers the table rows the user selected, pairs each measured spectrum with its film stack, and
 * fits all the pairs together in one Levenberg–Marquardt run. setData runs the checks in order:
 * collect pairs, trim spectra to each stack's wavelength range, then build the sorted point lists
 * and confirm parameter coverage with the user. Any failed step shows a dialog and makes setData
 * return false. calculate runs the solver on a worker thread while this thread polls it and feeds
 * a progress monitor. getBestFit splits the combined result back into one list per experiment,
 * using the point counts stored during validation.
 */
package lordano.ui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.MultiFitFunc;
import lordano.core.Ellipsometry.SpectrumWrapper;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.ElliSolver;
import lordano.core.Math.MarqControl;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.ui.dialog.CalculationMonitor;
import lordano.utils.Handler;
import lordano.utils.ParameterCheck;
import lordano.utils.Sorter;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.table.BatchTableModel;

public class MultiExperimentCntl {

    private static Category logger = Category.getInstance("lordano.ui.controls.MultiExperimentCntl");
    private BatchTableModel batchModel;
    private FilmStack[] filmStacks;
    /**
     * Holds one ElliSpectrum[] per experiment, at the same index as its stack in filmStacks; both
     * shrink together when an experiment is dropped.
     */
    private List measuredData;
    private MarqControl marqControl;
    /**
     * Cleared by the monitor's stop listener from another thread, which ends the polling loop in
     * calculate early.
     */
    private boolean running;
    /**
     * Holds each experiment's fit points, in the order convertSpecToData builds them; MultiFitFunc
     * takes these in calculate.
     */
    private List[] fitData;
    /**
     * Holds every experiment's fitted points in one list, in experiment order; getBestFit cuts it
     * apart with pointCounts.
     */
    private List bestFit;
    /**
     * Entry i is the number of points experiment i adds to bestFit; filled in checkParameters in
     * the same order as fitData.
     */
    private int[] pointCounts;

    public MultiExperimentCntl(BatchTableModel model) {
        setData(model);
    }

    public MultiExperimentCntl() {
    }

    /**
     * Replaces the model and rebuilds all derived state from its selected rows; callers should
     * check the result before calling calculate.
     */
    public boolean setData(BatchTableModel b) {

        batchModel = b;
        return validateData();
    }

    private boolean validateData() {

        boolean valid = true;

        if (batchModel != null) {

            // A null result means nothing is selected, which gets its own warning separate from
            // "no valid pairs".
            int[] rows = batchModel.getSelectedRows();
            if (rows == null) {

                String[] content = new String[2];
                content[0] = "No Filmstack - Measured Data pairs are selected";
                content[1] = "Please select Table rows with data to be used and try again";
                Handler.instance().popMessage(content, "No data selected", "warning");
                valid = false;
            } else {

                measuredData = new ArrayList();
                // Reset so ArrayUtils.add starts a fresh array, since it accepts a null array.
                filmStacks = null;

                for (int r = 0; r < rows.length; r++) {

                    // Column 2 holds the measured spectrum and column 3 the film stack; a row
                    // missing either, or whose stack has no parameters to calculate, is skipped
                    // without a message.
                    SpectrumWrapper spec = (SpectrumWrapper) batchModel.getElementAt(rows[r], 2);
                    FilmStack filmSt;
                    if ((spec != null) && ((filmSt = (FilmStack) batchModel.getElementAt(rows[r], 3)) != null)
                            && filmSt.hasCalcParameters()) {

                        ElliSpectrum[] elliSpectrum = spec.getSpec();
                        for (int i = 0; i < elliSpectrum.length; i++) {
                            // Tags every spectrum in the wrapper with the wrapper's name in
                            // attribute slot 6, so each point can be traced to its row.
                            elliSpectrum[i].getAttributes().setValue(spec.getName(), 6);
                        }
                        measuredData.add(elliSpectrum);
                        filmStacks = (FilmStack[]) ArrayUtils.add(filmStacks, filmSt);
                    }
                }

                if (measuredData.isEmpty()) {
                    String[] content = new String[3];
                    content[0] = "No valid Filmstack->Measured Data pairs were found selected";
                    content[1] = "Please check that Filmstack has calculated parameters, corresponding";
                    content[2] = "Table row is selected and both Measured Data and Filmstack are present";
                    Handler.instance().popMessage(content, "No Valid Data", "warning");
                    valid = false;
                } else {
                    // matchWavelengths always runs here and can drop experiments; the mismatch
                    // warning appears only when none remain, so a partial drop goes on to the
                    // parameter check without a message.
                    if (!matchWavelengths() && measuredData.isEmpty()) {
                        String[] content = new String[3];
                        content[0] = "There is a mismatch between measured data and filmstack";
                        content[1] = "Filmstack parameters are not defined for the measured wavelength(s)";
                        content[2] = "Please check the Measured data and corresponding filmstacks";
                        Handler.instance().popMessage(content, "Wavelength mismatch", "warning");
                        valid = false;
                    } else {

                        try {
                            // Throws the unchecked LordaNoException when the user cancels the
                            // parameter dialog; it is caught here and turned into an error dialog.
                            checkParameters();
                        } catch (LordaNoException e) {
                            Handler.instance().popMessage(e.getMessageDescription(), "Data check failed", "error");
                            valid = false;
                        }
                    }
                }
            }
        } else {
            logger.error("MatchTable model=null: Internal problem- this should never happened");

            valid = false;
        }

        return valid;

    }

    // Limits measured spectra to each filmstack's wavelength range; drops experiments left without data
    private boolean matchWavelengths() {

        boolean full = true;
        ElliSpectrum[] measured;

        // filmStacks.length is read again on each pass, so removing entry i and stepping i back
        // lets the loop look at the entry that moved into slot i.
        for (int i = 0; i < filmStacks.length; i++) {

            filmStacks[i].scaleWavelengthRange();

            Wavelength minWavelength = filmStacks[i].getMinWavelength();
            Wavelength maxWavelength = filmStacks[i].getMaxWavelength();
            measured = (ElliSpectrum[]) measuredData.get(i);

            for (int j = 0; j < measured.length; j++) {

                // A spectrum swept over wavelength is clipped to the stack's range. A spectrum
                // taken at one fixed wavelength is kept only if that wavelength lies in [min,
                // max], for example 500 in a 400–800 stack; 350 or 900 removes it.
                if (measured[j].m_type.equals("Wavelength")) {
                    measured[j].limitVarRangePlus(minWavelength, maxWavelength);
                } else {
                    Wavelength fixedWvl = (Wavelength) measured[j].getFixedVarValue();
                    if (fixedWvl.lessThan(minWavelength) || !fixedWvl.lessThanEqual(maxWavelength)) {
                        measured = (ElliSpectrum[]) ArrayUtils.remove(measured, j);
                        // ArrayUtils.remove returns a shorter array, so j is stepped back to
                        // recheck the element that moved into slot j.
                        j--;
                    }
                }
            }

            if ((measured == null) || (measured.length == 0)) {
                measuredData.remove(i);
                filmStacks = (FilmStack[]) ArrayUtils.remove(filmStacks, i);
                full = false;
                i--;
            } else {
                // Writes the possibly shortened array back, because ArrayUtils.remove made a new
                // one.
                measuredData.set(i, measured);
            }
        }
        return full;
    }

    /**
     * Builds fitData and pointCounts for each experiment and asks the user how to handle
     * parameters whose wavelengths have no measured data. Throws LordaNoException if the user
     * cancels.
     */
    private void checkParameters() {

        boolean usermsg;

        int exp = measuredData.size();
        // fitData is a Vector[] sized to the experiments left after wavelength matching, so index
        // i lines up with filmStacks[i].
        fitData = new Vector[exp];
        pointCounts = null;
        for (int i = 0; i < exp; i++) {

            usermsg = true;
            fitData[i] = ElliSpectrum.convertSpecToData((ElliSpectrum[]) measuredData.get(i));
            int numPoints = fitData[i].size();
            ElliPt[] data = new ElliPt[numPoints];
            // toArray copies into a separate array, so sorting data leaves the order of fitData[i]
            // unchanged; the sorted copy is used only for the consistency check.
            fitData[i].toArray(data);
            Sorter.sort(data, 0, numPoints);

            FilmStack filmStack = filmStacks[i];
            ElliPt[] measPoints = data;

            ArrayList specParam = filmStack.getCalcParameters();

            ParameterCheck paramCheck = new ParameterCheck(specParam, measPoints, filmStack);
            Vector bad_param;
            // A non-null result lists the parameters set at wavelengths with no measured data; the
            // user either accepts the nearest measured point or cancels the whole validation.
            if ((bad_param = paramCheck.checkParamConsistency()) != null) {

                String list = "";
                for (int k = 0; k < bad_param.size(); k++) {
                    list += ((Parameter) bad_param.elementAt(k)).getName() + ",";
                }

                String[] content = new String[6];
                content[0] = "You have Selected Calculation of the ";
                content[1] = "Following Parameters " + list;
                content[2] = "No Measured Data is available at specified Wavelengths";
                content[3] = "Optical Constant corresponding to the closest measured data";
                content[4] = "Will be Selected and Calculated";
                content[5] = "Do you Want to Proceed?";
                String[] butLabels = {"Continue", "Cancel"};
                int userChoice = Handler.instance().popOptionDialog(content, "Parameters correction", "warning", butLabels, butLabels[0]);

                if (userChoice == 1) {
                    usermsg = false;
                }
            }
            if (!usermsg) {
                throw new LordaNoException("Found some", "Invalid Calculation Parameters", "Optimization Stoped");
            }
            // Appended only after the experiment passes, so when the loop completes pointCounts
            // has one entry per experiment.
            pointCounts = ArrayUtils.add(pointCounts, numPoints);
        }
    }

    public FilmStack getFilmstack(int i) {
        return filmStacks[i];
    }

    public List getMesData() {
        return measuredData;
    }

    /**
     * Needs a successful calculate first. With one experiment the whole bestFit is wrapped as-is;
     * otherwise, for pointCounts {3, 4}, the first list gets bestFit[0..2] and the second gets
     * bestFit[3..6].
     */
    public List getBestFit() {
        List out = new ArrayList();

        if (measuredData.size() == 1) {
            out.add(bestFit);
        } else {
            int count = 0;
            for (int i = 0; i < pointCounts.length; i++) {
                List single = new ArrayList();
                for (int j = 0; j < pointCounts[i]; j++) {
                    single.add(bestFit.get(j + count));
                }
                out.add(single);
                count += pointCounts[i];
            }
        }
        return out;
    }

    /**
     * Runs the fit on a worker thread and blocks until it ends, whether it converges or the user
     * stops it. Every failure comes back as a LordaNoException; on success it prints the solver
     * statistics to standard output and returns the solver's Marquardt.
     */
    public Marquardt calculate() {

        running = true;
        Marquardt outMarq;
        ElliSolver solver;
        int errStatus;

        if (marqControl == null) {
            marqControl = new MarqControl();
        }
        try {
            MultiFitFunc fitFunc = new MultiFitFunc(filmStacks, fitData);

            // Integer division sets a floor of five function calls per parameter: with a limit of
            // 40 and 10 parameters, 40/10 = 4, so the limit goes up to 50.
            if (marqControl.getMaxFuncCalls() / fitFunc.getNumberParam() < 5) {
                marqControl.setMaxFuncCalls(5 * fitFunc.getNumberParam());
            }

            solver = new ElliSolver(marqControl, fitFunc);
            solver.setAfterIteration(false);

            Thread solverThread = new Thread(solver, "solve");
            solverThread.start();

            try {
                // Gives the solver a one-second head start, so a short fit finishes without ever
                // opening the monitor.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                logger.error(ie);
                throw new LordaNoException(ie.getMessage(), "Exception OptimizationCntl",
                        "This internal error - should not happen");
            }

            final Marquardt solverMarq = solver.getMarquardt();
            CalculationMonitor monitor;

            if (!solverMarq.isDone()) {

                monitor = new CalculationMonitor();
                monitor.addListener(new ActionListener() {

                    @Override
                    public final void actionPerformed(ActionEvent actionEvent) {
                        solverMarq.stopIteration();
                        running = false;
                    }
                });

                Thread monitorThread = new Thread(monitor, "calc_monitor");
                monitorThread.start();

                // Polls every 500 ms, showing call count, iteration count and chi-square; a
                // chi-square of exactly zero is shown as N/A.
                while (!solverMarq.isDone() && running) {

                    String chiStr = "N/A";

                    double chi = solverMarq.chiSq();
                    if (chi != 0) {
                        chiStr = UtilsLeo.trimDoubleToString(chi, 4);
                    }

                    monitor.updateState(solverMarq.funcCalls(), solverMarq.numIterations(), chiStr);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ie) {
                        logger.error(ie);
                        throw new LordaNoException(ie.getMessage(), "Exception OptimizationCntl",
                                "This internal error - should not happen");
                    }
                }
                monitor.stopMonitor();
            }

            // Waits for the solver even after a user stop, so the result and error status read
            // next are final.
            solverThread.join();

            if (solver.isSuccessful()) {

                outMarq = solver.getMarquardt();
                errStatus = solver.getErrStatus();
                bestFit = fitFunc.getBestFit();

            } else {
                throw new LordaNoException(solver.getErrorMessage(), "Problem during calculation", "");
            }
        } catch (LordaNoException e) {
            logger.error("Calculation exception", e);
            throw new LordaNoException(e.getId(), e.getInfo(), e.getMsg());
        } catch (Exception e) {
            logger.error("Problem in calculation", e);
            throw new LordaNoException(e.getMessage(), "OptimizationCntl- calculation exception",
                    "reported exception");
        }

        int numP = outMarq.numParam();
        System.out.println("err status = " + errStatus);
        System.out.println("num param = " + numP);
        System.out.println("num obs = " + outMarq.numObserved());
        System.out.println("function calls = " + outMarq.funcCalls());
        System.out.println("itterations = " + outMarq.numIterations());
        System.out.println("|grad| = " + outMarq.normGrad());
        System.out.println("lambda = " + outMarq.lambda());
        System.out.println("sum resid sq = " + outMarq.sumResidSq());
        System.out.println("ChiSq = " + outMarq.chiSq());
        System.out.println("Chi = " + outMarq.chi());
        System.out.println("SigDig = " + outMarq.sigDig());
        System.out.println("convergence = " + outMarq.convergence());

        // confLimits is indexed like param; each parameter is printed with its confidence limit.
        double[] P = outMarq.param();
        double[] Lim = outMarq.confLimits();

        System.out.println("Parameters: ");
        for (int i = 0; i < numP; i++) {
            System.out.println("P" + (i + 1) + " " + P[i] + " +/- " + Lim[i]);
        }

        return outMarq;

    }
}
