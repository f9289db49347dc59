/*
 * Turns ellipsometry spectra into a text export. Each spectrum becomes a header, a unit row, one
 * row per point and a closing blank line. writeSpectraSilent opens one shared FileWriter on its
 * first call and hands each batch to a ThreadPool task, counting unfinished tasks in pending and
 * writing. close() waits a limited time for that count to clear, then closes the file and resets
 * state, so the next silent call starts a new file. writeSpectra instead writes synchronously
 * through its own writer to getFile(0).
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

public class MeasExportFileWriter extends FileWriterBase {
	private static Category log = Category.getInstance(
			"lordano.utils.MeasExportFileWriter");
	
	/**
	 * Shared stream for queued writes: writeSpectraSilent opens it, pool tasks write through it,
	 * and close() closes it and clears it to null.
	 */
	private FileWriter writer;
	/**
	 * Volatile because close() polls it without holding the lock that pool threads update it
	 * under.
	 */
	private volatile boolean writing;
	/**
	 * Count of queued writes not yet finished; it is changed only while holding this instance's
	 * monitor.
	 */
	private int pending;
	
	/** The order in which formatSpectrum writes the selected parameters' columns. */
	private static final String[] COLUMN_ORDER = { ElliDerivConstants.R_LBL, ElliDerivConstants.T_LBL,
			ElliDerivConstants.TP_LBL, ElliDerivConstants.TS_LBL, ElliDerivConstants.A_LBL,
			ElliDerivConstants.AP_LBL, ElliDerivConstants.AS_LBL, ElliDerivConstants.RP_LBL,
			ElliDerivConstants.RS_LBL, ElliDerivConstants.DELTA_LBL, ElliDerivConstants.PSI_LBL,
			ElliDerivConstants.COS_LBL, ElliDerivConstants.TAN_LBL, ElliDerivConstants.X_LBL,
			ElliDerivConstants.Y_LBL };

	/**
	 * Header order is fixed: tag, name, date, location, wafer id, wafer lot, user, then type,
	 * fixed variable type and the selected parameter labels joined by colons, in the order of
	 * their columns.
	 */
	protected void createDescriptor(StringBuffer sb, ElliSpectrum spec){
		
		// Attribute indexes as used here: 0 name, 1 location array, 2 date, 3 user, 4 wafer id, 5
		// wafer lot.
		ElliSpectrum.SpecAttribution att = spec.getAttributes();
		sb.append(TFC_TAG);
		sb.append(SEPARATOR);
		sb.append(COMMENT_TAG); 
		sb.append(att.getValue(0));
		sb.append(SEPARATOR);
		sb.append(COMMENT_TAG); 
		sb.append("Date:"); 
		sb.append(att.getValue(2));
		sb.append(SEPARATOR);			
		sb.append(COMMENT_TAG); 
		sb.append("Location:"); 
		// The location must hold at least two doubles, and each is printed with 2 digits.
		double[] loc = (double[]) att.getValue(1);
		sb.append(UtilsLeo.trimDoubleToString(loc[0], 2));
		sb.append(',');
		sb.append(UtilsLeo.trimDoubleToString(loc[1], 2));
		sb.append(SEPARATOR);			
		sb.append(COMMENT_TAG); 
		sb.append("WaferId:");
		sb.append(att.getValue(4));
		sb.append(SEPARATOR);
		sb.append(COMMENT_TAG); 
		sb.append("WaferLot:");
		sb.append(att.getValue(5));
		sb.append(SEPARATOR);
		sb.append(COMMENT_TAG); 
		sb.append("User:");
		sb.append(att.getValue(3));
		sb.append(SEPARATOR);
		// Gives a line such as type:fixedType:R:DELTA when R and Delta labels are selected.
		sb.append(spec.m_type);
		sb.append(":");
		sb.append(spec.getFixedVarType());
		Vector<String> vector = spec.getSelectParam();
		// Walking COLUMN_ORDER instead of the selection keeps header labels in column order;
		// selected labels outside COLUMN_ORDER are left out.
		for(String label : COLUMN_ORDER){
			if (!vector.contains(label)) continue;
			sb.append(":");
			sb.append(label);			
		}
		sb.append(SEPARATOR);	
	}
		
	public void writeSpectraSilent(final ElliSpectrum[] spectra, String file) {
		
		// The file is created only when none is open, that is on the first call or after close();
		// later calls append to the same stream, and the file name argument is then ignored.
		if (m_lastFile == null){
			try {
				String exportPath = getPath(0) +
					File.separator + file;
				m_lastFile = new File(exportPath);
				writer = new FileWriter(m_lastFile.getPath(), false);
			}catch (IOException e) {
				// Leaving m_lastFile null means no task is queued, and the next call tries to open
				// the file again.
				log.error("Problem creating export file or file stream", e);
				m_lastFile = null;
			}catch (Exception e) {
				log.error("Problem creating a file writer", e);
				m_lastFile = null;
			}
		}
		
		if(m_lastFile != null){
			// Flushing after each spectrum pushes finished spectra to the file even if a later one
			// fails.
			Runnable request = new Runnable(){
				public final void run(){
					int numSpec = spectra.length;
					
					try{				
						for(int i = 0; i < numSpec; i++) {
							StringBuffer fmt = formatSpectrum(spectra[i]);						
							String val = fmt.toString();
							writer.write(val);
							writer.flush();						
						}
						writer.flush();
					} catch (Exception e) {
						// The shared writer is closed here, so later queued writes to it will
						// raise and be logged too.
						log.error("Problem writing out spectrum", e);
						try {
							if (writer!=null)
								writer.close();
						}catch (IOException e2) {
							log.error("Problem closing file after writing " +
									"measured data", e2);
						}
					} finally {
						// Decrementing under the same monitor as the increment means writing drops
						// to false only when the last queued task finishes.
						synchronized (MeasExportFileWriter.this) {
							pending--;
							writing = pending > 0;
						}
					}								
				}
			};
			
			// The flag is raised before queuing and stays set while any queued write is pending.
			synchronized (this) {
				pending++;
				writing = true;
			}
			// Returns at once and the write runs on a pool thread, so the file is complete only
			// after close().
			ThreadPool.instance().addRequest(request);
		}
	}
	
	public void close(){
		if (writer != null){
			try {
				int count = 0;
				// Waits at most 4 × 500 ms = 2 s for queued writes, then closes whether or not
				// they finished.
				while (writing && count < 4){
					Thread.sleep(500);
					count++;
				}
				
				// Clearing both fields makes the next writeSpectraSilent create a new file.
				writer.close();
				writer = null;
				m_lastFile = null;
			}catch (Exception e) {
				// Fields are cleared even when closing fails or the sleep is interrupted.
				log.error("Problem closing export file stream", e);
				writer = null;
				m_lastFile = null;
			}
		}	
	}
	
	/**
	 * Returns true only when every spectrum was written and the file closed, and false when
	 * getFile(0) gives null or any step throws.
	 */
	public boolean writeSpectra(ElliSpectrum[] spectra) {
		boolean written = false;
		File file = getFile(0);
		if (file != null) {
			int numSpec = spectra.length;
			try {
				// This local writer hides the field, so a synchronous export never touches the
				// stream used by queued writes; false overwrites the file.
				FileWriter writer = new FileWriter(file.getPath(), false);
				for(int i = 0; i < numSpec; i++) {
					StringBuffer fmt = formatSpectrum(spectra[i]);						
					String val = fmt.toString();
					writer.write(val);
					writer.flush();						
				}
				writer.flush();
				writer.close();
				written = true;
			} catch (Exception e) {
				log.error("Problem writing out spectrum", e);
				written = false;
			}
		}
		
		return written;
	}
	
	/**
	 * Produces, for one spectrum: descriptor, unit row, one data row per point, then an extra
	 * separator that leaves a blank line between spectra.
	 */
	private StringBuffer formatSpectrum(ElliSpectrum spec){
		StringBuffer sb = new StringBuffer();
		createDescriptor(sb, spec);	
		
		String mType = spec.m_type;
		//Unit row
		String u = UtilsLeo.getUnitLabel(mType, 1);
		sb.append(u);
		sb.append(SEPARATOR);
		
		//Value formating
		ParameterInter pInt = (ParameterInter) UtilsLeo.getInstance(mType);
		// Number of digits for the X column, taken from the parameter instance for this spectrum
		// type.
		int varDigit = pInt.getSDigit(1);		
		Vector<String> dataVec = spec.getSelectParam();
		
		// Each row holds X, the fixed value, then one column per selected label in the order
		// checked below (COLUMN_ORDER), not the order of the selection list.
		int numPoints = spec.getSize();
		// With R and Delta selected, a row reads X, TOKEN, fixed, TOKEN, R, TOKEN, Delta, then
		// SEPARATOR.
		for(int i = 0; i < numPoints; i++){			
			//Line define: x value, fixed value, then each selected parameter
			
			//First point format, i.e. X
			String value = UtilsLeo.trimDoubleToString(
					spec.getVarObject(i).getValue1(1), varDigit);
			sb.append(value);
			
			//Second point format, i.e. Angle
			value = UtilsLeo.trimDoubleToString(
					spec.getFixedVarValue().getValue1(1), 2);
			sb.append(TOKEN);
			sb.append(value);

			// Values are fetched from the point by slot: R 1, T 2, TP 8, TS 9, A 3, AP 11, AS 10,
			// RP 4, RS 5.
			if (dataVec.contains(ElliDerivConstants.R_LBL))	{
				value = UtilsLeo.trimDoubleToString(
						((Reflectance)((ElliVariable)spec.getValueObject(i)).
								getValue(1)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.T_LBL))	{
				value = UtilsLeo.trimDoubleToString(
						((Transmittance)((ElliVariable)spec.getValueObject(i)).
								getValue(2)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.TP_LBL))	{
				value = UtilsLeo.trimDoubleToString(
						((Transmittance)((ElliVariable)spec.getValueObject(i)).
								getValue(8)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.TS_LBL))	{
				value = UtilsLeo.trimDoubleToString(
						((Transmittance)((ElliVariable)spec.getValueObject(i)).
								getValue(9)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);
			}

			// The A column reads the mean of the Ap and As values shown in the AP and AS columns.
			if (dataVec.contains(ElliDerivConstants.A_LBL))	{
				// The absorption columns take their digit count from the value object rather than
				// a fixed 4.
				Absorption absorb = (Absorption)((ElliVariable)spec.getValueObject(i)).
								getValue(3);
				double val = absorb.getValue2(20);
				int sigDigit = absorb.getSignDigit(10);
				value = UtilsLeo.trimDoubleToString(val, sigDigit);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.AP_LBL))	{
				Absorption absorb = (Absorption)((ElliVariable)spec.getValueObject(i)).
								getValue(11);
				double val = absorb.getValue2(20);
				int sigDigit = absorb.getSignDigit(10);
				value = UtilsLeo.trimDoubleToString(val, sigDigit);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.AS_LBL))	{
				Absorption absorb = (Absorption)((ElliVariable)spec.getValueObject(i)).
								getValue(10);
				double val = absorb.getValue2(20);
				int sigDigit = absorb.getSignDigit(20);
				value = UtilsLeo.trimDoubleToString(val, sigDigit);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.RP_LBL))	{
				value = UtilsLeo.trimDoubleToString(
						((Reflectance)((ElliVariable)spec.getValueObject(i)).
								getValue(4)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);				
			}
			
			if (dataVec.contains(ElliDerivConstants.RS_LBL))	{				
				value = UtilsLeo.trimDoubleToString(
						((Reflectance)((ElliVariable)spec.getValueObject(i)).
								getValue(5)).getValue2(10), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			// Delta prints the angle's DP value with 6 digits; COS below reads the same slot 6
			// object's plain value with 4 digits.
			if (dataVec.contains(ElliDerivConstants.DELTA_LBL))	{
				ElliAngle dV = (ElliAngle)((ElliVariable)spec.getValueObject(i)).getValue(6);
				value = UtilsLeo.trimDoubleToString(
						dV.getDPValue().getValue(1), 6);
				sb.append(TOKEN);
				sb.append(value);
			}

			// PSI and TAN share slot 7 in the same way as Delta and COS share slot 6.
			if (dataVec.contains(ElliDerivConstants.PSI_LBL))	{
				ElliAngle pV = (ElliAngle)((ElliVariable)spec.getValueObject(i)).getValue(7);
				value = UtilsLeo.trimDoubleToString(
						pV.getDPValue().getValue(1), 6);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.COS_LBL))	{
				ElliAngle dV = (ElliAngle)((ElliVariable)spec.getValueObject(i)).getValue(6);				
				value = UtilsLeo.trimDoubleToString(dV.getValue(), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.TAN_LBL))	{
				ElliAngle pV = (ElliAngle)((ElliVariable)spec.getValueObject(i)).getValue(7);				
				value = UtilsLeo.trimDoubleToString(pV.getValue(), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			// X and Y read slots 14 and 15 through the generic getValue2().
			if (dataVec.contains(ElliDerivConstants.X_LBL))	{				
				value = UtilsLeo.trimDoubleToString(
						((ElliVariable)spec.getValueObject(i)).getValue(14).getValue2(), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			if (dataVec.contains(ElliDerivConstants.Y_LBL))	{				
				value = UtilsLeo.trimDoubleToString(
						((ElliVariable)spec.getValueObject(i)).getValue(15).getValue2(), 4);
				sb.append(TOKEN);
				sb.append(value);
			}
			
			sb.append(SEPARATOR);
		}
		// Extra separator ends the spectrum with a blank line.
		sb.append(SEPARATOR);
		return sb;
	}
}
