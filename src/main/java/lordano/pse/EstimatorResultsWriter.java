/*
 * Writes a performance-estimate report as comma-separated text in three sections. First comes a
 * summary of the wizard's film stack, conditions, spectra and estimate settings, then the metric
 * table's first two columns, then the calculated-error table without its column 0. writeToFile
 * asks the user for a target through a save dialog, while writeToBatchFile derives the path from a
 * film name under a batch directory. Both write the three sections in the same order, and both log
 * any write failure and turn it into a FileReadException.
 */
package lordano.pse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.parse.FileReadException;

public class EstimatorResultsWriter {
	private static Category logger = Category
			.getInstance(EstimatorResultsWriter.class.getName());
	private File outputFile;
	private MetricResultsTableModel metricsModel;
	private CalcResultTableModel calcModel;
	private PseWizardCntl wizard;

	/**
	 * Sections end their lines with "\n"; only the println after each section uses the platform
	 * separator.
	 */
	private static String lineSeparator = "\n";

	/**
	 * The wizard singleton is captured once and supplies all of the summary data.
	 */
	public EstimatorResultsWriter(MetricResultsTableModel metricsModel,
			CalcResultTableModel calcModel) {
		this.metricsModel = metricsModel;
		this.calcModel = calcModel;
		this.wizard = PseWizardCntl.instance();
	}

	/**
	 * Collects the whole summary in one buffer and prints it once.
	 */
	private void writeSummary(PrintWriter writer) {
		StringBuffer sb = new StringBuffer();

		FilmStack filmstack = wizard.getFilmstack();
		ResultsConditions cond = wizard.getResultConditions();
		int rows = 0;
		sb.append("Filmstack:" + filmstack.getName() + lineSeparator);
		ArrayList params = filmstack.getCalcParameters();
		sb.append("Calculated Parameters:" + lineSeparator);

		// for actual filmstack parameters, not aggregate
		for (int i = 0; i < params.size(); i++) {
			String name = ((Parameter) params.get(i)).getName();
			// Without aggregation, each calculated parameter shows its constraint in percent or NO
			// SPEC SET. With aggregation, the names are listed bare and the constraints are shown
			// with the displayed aggregate names below.
			if (!cond.isAggregate()) { // noaggregate
				if (cond.containsParameter(name))
					sb.append(name + "["
							+ String.valueOf(cond.getConstraintValue(name))
							+ " %]" + lineSeparator);
				else
					sb.append(name + "[ NO SPEC SET] " + lineSeparator);
			} else {
				sb.append(name + lineSeparator);
			}
		}

		if (cond.isAggregate()) {
			sb.append("Displayed Parameters:" + lineSeparator);
			Set aggregates = cond.getCalcParamNames();
			for (Iterator i = aggregates.iterator(); i.hasNext();) {
				String name = (String) i.next();
				sb.append(name + "["
						+ String.valueOf(cond.getConstraintValue(name)) + " %]"
						+ lineSeparator);

			}
		}

		sb.append("Variable Parameters:" + lineSeparator);
		Variable[] vars = cond.getVariables();
		for (int i = 0; i < vars.length; i++) {
			sb.append(vars[i].getName() + "[" + vars[i].getMinSignValue()
					+ " - " + vars[i].getMaxSignValue() + vars[i].getLabel()
					+ "] " + String.valueOf(vars[i].numPoints)
					+ lineSeparator);
			// rows ends as the product of all variables' point counts, so 5, 4 and 2 points give
			// 40. The first variable assigns rather than multiplies because rows starts at 0.
			if(rows == 0) rows += vars[i].numPoints;
			else rows *= vars[i].numPoints;
		}

		SpecDefinition def = wizard.getDefinition();

		Set specNames = def.getNamesSet();
		sb.append("Measured Spectra: " + lineSeparator);

		for (Iterator i = specNames.iterator(); i.hasNext();) {
			String name = (String) i.next();
			sb.append(name + ":" + lineSeparator);
			SpecDefinition.SpecSet specSet = def.getSpecSet(name);
			Variable var = specSet.getVariable();
			sb.append(var.getName() + " [" + var.getMinSignValue() + "-"
					+ var.getMaxSignValue() + "]" + var.getUnits()[var.getUnit()] + ",");
			sb.append(var.numPoints + " Pts." + lineSeparator);
			Variable fixVar = specSet.getFixedVariable();
			sb.append(fixVar.getName() + " " + fixVar.getMinSignValue()
					+ fixVar.getUnits()[fixVar.getUnit()] + lineSeparator);
			sb.append("Measured Parameters: " + lineSeparator);
			int[] measList = specSet.getMeasList();
			for (int j = 0; j < measList.length; j++) {
				sb.append("  " + ElliPt.Label[measList[j]] + ",");
			}
			sb.append(lineSeparator);
			sb.append("Noise Type:" + specSet.getDistribution().toString()
					+ lineSeparator);
		}

		CalcConditions calcCond = wizard.getCalcConditions();
		// Estimate types 10, 20 and 30 map to label indexes 0, 1 and 2.
		sb.append("Estimate Type: "
				+ CalcConditions.EstTypeLabel[calcCond.getEstimateType() / 10
						- 1] + lineSeparator);
		sb.append("Estimate Confidence: "
				+ Constants.Chi_CL_Label[calcCond.getConfidenceIndex()]
				+ lineSeparator);
		sb.append("Number Of Trials: "
				+ String.valueOf(calcCond.getTrials()) + lineSeparator);
		sb.append("Number Of Points: "
				+ String.valueOf(rows) + lineSeparator);

		writer.println(sb.toString());
	}

	/**
	 * Writes a header row and then one row per metric, each joining columns 0 and 1 with a comma.
	 */
	private void writeMetricRows(PrintWriter writer) {
		StringBuffer sb = new StringBuffer();
		sb.append(metricsModel.getColumnName(0));
		sb.append(",");
		sb.append(metricsModel.getColumnName(1));
		sb.append(lineSeparator);
		int rows = metricsModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			sb.append(metricsModel.getValueAt(i, 0));
			sb.append(",");
			sb.append(metricsModel.getValueAt(i, 1));
			sb.append(lineSeparator);
		}
		writer.println(sb.toString());
	}

	/**
	 * Both loops start at column 1, so column 0 of the calc model is left out of the header and
	 * the data; commas separate cells, with none after the last.
	 */
	private void writeCalcRows(PrintWriter writer) {
		StringBuffer sb = new StringBuffer();
		int cols = this.calcModel.getColumnCount();
		for (int i = 1; i < cols; i++) {
			sb.append(this.calcModel.getColumnName(i));
			if (i != cols - 1)
				sb.append(",");
		}

		sb.append(lineSeparator);
		int rows = this.calcModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			for (int j = 1; j < cols; j++) {
				sb.append(this.calcModel.getValueAt(i, j));
				if (j != cols - 1)
					sb.append(",");
			}
			sb.append(lineSeparator);
		}

		writer.println(sb.toString());
	}

	public boolean writeToFile() {
		// A null result means no file was chosen, and the method then returns false.
		this.outputFile = Handler.instance().saveFile(Constants.USER_DIR
				+ File.separator + "simulation", "Saving Performance Estimate Results",
				"ErrorEstimate.csv");

		if (this.outputFile != null) {
			// Any dot counts as an extension, so a name such as run.v2 is kept as it is.
			String fname = this.outputFile.getName();
			// With no extension, ".csv" is added, keeping the chosen directory.
			if (fname.indexOf(".") == -1) {
				fname += ".csv";
				this.outputFile = new File(this.outputFile.getParentFile(), fname);
			}
		}

		if (this.outputFile == null)
			return false;

		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(this.outputFile));
			PrintWriter writer = new PrintWriter(bos);
			// Write the summary of analysis
			writeSummary(writer);
			// Write the tabulated metrics results
			writeMetricRows(writer);
			// Write the Calculated Error Results
			writeCalcRows(writer);
			// Flushing the PrintWriter before closing pushes its buffered text into the output
			// stream.
			writer.flush();
			bos.close();
			writer.close();

		} catch (Exception ex) {
			// Any failure, including opening the file, is logged and rethrown, so once a file is
			// chosen the method either returns true or throws.
			logger.error("Error writing Estimate results to text file", ex);
			throw new FileReadException(
					"Problem Writing Estimate Results to Text File", ex
							.getMessage());
		}

		return true;
	}
	
	/**
	 * Writes to simulation/batch/<originalFilmName>_batch.csv under the user directory, replacing
	 * any existing file of that name.
	 */
	public boolean writeToBatchFile(String originalFilmName ) {
		boolean dirflag = true;
		// see if exists, create if not
		String dir = Constants.USER_DIR + File.separator + "simulation" + File.separator + "batch" + File.separator;
		File batchDir = new File(dir);
		if (!batchDir.exists()) {
			// mkdirs also creates the simulation directory when it does not exist.
			dirflag = batchDir.mkdirs();
		}
		// Returns false only when the directory could not be created.
		if(!dirflag)
			return dirflag;
		// make up a name
		this.outputFile = new File(dir + originalFilmName + "_batch" + ".csv");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(this.outputFile));
			PrintWriter writer = new PrintWriter(bos);
			// Write the summary of analysis
			writeSummary(writer);
			// Write the tabulated metrics results
			writeMetricRows(writer);
			// Write the Calculated Error Results
			writeCalcRows(writer);
			writer.flush();
			bos.close();
			writer.close();
			
		} catch (Exception ex) {
			logger.error("Error writing Estimate results to text file", ex);
			throw new FileReadException(
				"Problem Writing Estimate Results to Text File", ex
						.getMessage());
		}

		return true;
	}
}
