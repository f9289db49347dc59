/*
 * Loads a text image and attaches measurement conditions to it by one of three routes.
 * getImageFromFile and getImageFromStream(rowValues) read an opened stream and take conditions and
 * pixel calibration from a row of values without any dialog. getImageFromStream() reads the stream
 * and then asks the user in an option dialog. getImage runs a wizard whose file page parses the
 * chosen file and whose conditions page attaches the attributes. Every route parses through
 * ImageConverterUtil.convertToImage into the shared image field, while wizard pages and listeners
 * also write file and canceled.
 */
package lordano.image;

import com.zfqjava.swing.ActionVetoException;
import com.zfqjava.swing.event.WizardAdapter;
import com.zfqjava.swing.event.WizardEvent;

import ij.measure.Calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.TFCWizard;
import lordano.utils.UtilsLeo;
import lordano.utils.WizardPageInt;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderHelper;

/**
 * This class implements loading an image - for text images this is a text
 * file whose rows are separated by '&' and whose numbers are separated by
 * whitespace
 * 
 */
public class ImageDataImporter {
	private static Category log = Category
			.getInstance("lordano.image.ImageDataImporter");

	/**
	 * Values for dataType and indexes into fileType, whose entries appear in the wizard texts.
	 */
	public static final int TEXT_IMAGE = 0;
	public static final int RAW_IMAGE = 1;
	public static final int IMAGE = 2;

	public static final String[] fileType = new String[] { "Text Image", "Raw image",
			"Other Image" };
	/**
	 * Shared by the file page, which shows it, and the listener that adds or removes the
	 * conditions page when it toggles.
	 */
	private JCheckBox measurementCheckBox;
	private ImagePlusEigen image;
	private int dataType;
	private String fileName;
	private InputStream input;
	private File file;
	/**
	 * Set when the user cancels the option dialog or the wizard; after a wizard cancel, image may
	 * still hold a parsed image.
	 */
	private boolean canceled;

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Specify type of the image
	 * 
	 * @param type
	 */

	public ImageDataImporter(int type) {
		// Used with getImage, which opens files itself, so no stream is set here.
		dataType = type;
		canceled = false;
	}

	public ImageDataImporter(int type, InputStream in, String name,
			String fileName) {
		dataType = type;
		input = in;
		this.fileName = fileName;

	}

	/**
	 * If opening fails, the error is only logged and input stays null; new InputStreamReader(null)
	 * then throws inside the stream methods, which report it as FileReadException. This
	 * constructor leaves the file field unset.
	 */
	public ImageDataImporter(int type, File file) {
		dataType = type;
		try {
			input = new FileInputStream(file);
			StringBuilder sb = new StringBuilder().append(file.getParent())
					.append(File.separator);
			fileName = file.getName();

		} catch (Exception e) {
			log.error("Problem finding the image file", e);
		}

	}

	/**
	 * Return image data file and close the input; without user interface
	 * unless rowValues is null
	 * @param rowValues - measurement conditions and pixel calibration values
	 * @return
	 */
	public ImagePlusEigen getImageFromFile(NFMapInfoImporter.RowValues rowValues) {
		// Parses before closing; a close failure is ignored, and a parse exception propagates
		// before the close is reached.
		ImagePlusEigen retObj = getImageFromStream(rowValues);
		try {
			if (input != null)
				input.close();
		} catch (Exception e) {
		}

		return retObj;
	}

	/**
	 * Return image data file without user interface, unless rowValues is null
	 * 
	 * @return
	 */
	public ImagePlusEigen getImageFromStream(NFMapInfoImporter.RowValues rowValues) {
		// A null row selects the interactive path with the option dialog.
		if(rowValues == null)
			return getImageFromStream();
		 
		try {
			// parsing code
			String value = FileReaderHelper.readFileToString(new BufferedReader(
					new InputStreamReader(input)));
			log.info("Data read successfully");
			// A null value gives a null image, which fails at getCalibration below and leaves as
			// FileReadException like any other error here.
			image = ImageConverterUtil.convertToImage(value, fileName);
			log.info("Data parsed successfully");
			MiniProgressPanel pm = ImageReviewDialog.getProgressMeter();
			if (null != pm) {
				pm.updateInfo("Parsing completed");
			}
			// Row layout: 0 angle, 1 wavelength, 2 pixel width, 3 pixel height, 4 comment, 5
			// parameter name, 6 unit; width and height arrive as strings.
			Calibration cal = image.getCalibration();
			cal.pixelWidth = UtilsLeo.stringToDouble((String) rowValues.get(2));
			cal.pixelHeight = UtilsLeo.stringToDouble((String) rowValues.get(3));
			cal.setUnit((String) rowValues.get(6));
			
			image.setCalibration(cal);

			ImageDataAttributes att = new ImageDataAttributes();
			att.setAngle((Angle) rowValues.get(0));
			att.setWavelength((Wavelength) rowValues.get(1));
			String param = (String) rowValues.get(5);
			att.setParamName(param);
			att.setComment((String) rowValues.get(4));
			// Matched without case, delta gets SD 0.02 and psi gets 0.01; a blank or other
			// parameter keeps the default 1.0.
			if(!StringUtils.isBlank(param)) {
				if(param.equalsIgnoreCase(ElliDerivConstants.DELTA_LBL)) {
					att.setSD(0.02d);
				} else	if(param.equalsIgnoreCase(ElliDerivConstants.PSI_LBL)) {
					att.setSD(0.01d);
				}
			}
			image.setAttributes(att);
			image.setDataType(0);

			if (null != pm) {
				pm.updateInfo("Calibration set");
			}

		} catch (Exception e) {
			log.error("Problem reading & parsing the image file", e);
			// Every failure above, parse errors included, leaves as FileReadException carrying the
			// file name and the cause's message.
			throw new FileReadException("Problem reading file: " + fileName,
					e.getMessage());
		}
		return image;
	}

	/**
	 * Return image data file, asking the user for the measurement conditions
	 * 
	 * @return
	 */
	public ImagePlusEigen getImageFromStream() {
		try {
			// parsing code
			String value = FileReaderHelper.readFileToString(new BufferedReader(
					new InputStreamReader(input)));
			log.info("Data read successfully");
			image = ImageConverterUtil.convertToImage(value, fileName);
			log.info("Data parsed successfully");
			MiniProgressPanel pm = ImageReviewDialog.getProgressMeter();
			if (null != pm) {
				pm.updateInfo("Parsing completed");
			}
			MeasureConditionsPanel pan = new MeasureConditionsPanel(fileName);
			
			// Dialog answers follow this array: 0 sets parameters, 1 skips, 2 cancels.
			String[] options = new String[] { "Set Parameters",
					"Skip", "Cancel" };
			boolean okpresed = false;
			// Only Set Parameters with failing panel input shows the dialog again; every other
			// answer ends the loop.
			while(!okpresed){
				int ret = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),pan,"Measurement conditions",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,null,options,options[0]);
				// Cancel drops the image, so the caller gets null and isCanceled returns true.
				if(ret == 2 || ret == JOptionPane.CANCEL_OPTION){
					image = null;
					canceled = true;
					okpresed = true;
				} else 
				if(ret == 0){
					// performAction checks the panel input; on false the loop shows the same panel
					// again.
					boolean isOk = pan.performAction();
					if(isOk){
						ImageDataAttributes att = pan.getAttributes();
						String param = att.getParamName();
						if(!StringUtils.isBlank(param)) {
							if(param.equalsIgnoreCase(ElliDerivConstants.DELTA_LBL)) {
								att.setSD(0.02d);
							} else	if(param.equalsIgnoreCase(ElliDerivConstants.PSI_LBL)) {
								att.setSD(0.01d);
							}
						}
						image.setAttributes(att);
						okpresed = true;
						image.setDataType(0);
					}
					
				} else {
					// skipped or closed: keep the image without conditions
					okpresed = true;
				}
			}

		} catch (Exception e) {
			log.error("Problem reading & parsing the image file", e);
			throw new FileReadException("Problem reading file: " + fileName,
					e.getMessage());
		}
		return image;
	}

	/**
	 * Shows the image load wizard and returns the loaded image. The format is
	 * specified in fileType
	 */
	public ImagePlusEigen getImage() {
		// The wizard comes from Handler and goes back through releaseWizard after showDialog; its
		// pages are welcome, file selection, then conditions.
		final TFCWizard wizard = Handler.instance().getWizard();
		wizard.addPage(new WelcomePage());

		measurementCheckBox = new JCheckBox("This is measurement data file");
		measurementCheckBox.setSelected(true);
		FileSelectionPage pan2 = new FileSelectionPage(0, Constants
				.getMesDirectory(), null, measurementCheckBox);

		wizard.addPage("Select data file","of the type: "+fileType[dataType], pan2);
		// The literal "fileName" shows in the conditions page until beforeNext replaces it with
		// the chosen file's name.
		final String[] fileNameArgs= new String[]{"fileName"};
		final MeasureConditionsPanel conditionsPanel= new MeasureConditionsPanel(fileNameArgs[0]);
		wizard.addPage("Select measurement condition",MessageFormat.format("for the data file {0}", (Object[])fileNameArgs), 
				conditionsPanel);

		measurementCheckBox.addActionListener(new ActionListener(){

			@Override
			public final void actionPerformed(ActionEvent e) {
				// Ticking appends the conditions page when the last page's header is not its
				// title; unticking removes the last page when that header is non-empty.
				String header=wizard.getHeaderAt(wizard.getPageCount() - 1);
				if(measurementCheckBox.isSelected() && (StringUtils.isEmpty(header) || !header.equals("Select measurement condition"))) {
					//add page
					wizard.addPage("Select measurement condition",MessageFormat.format("for the data file {0}", (Object[])fileNameArgs), conditionsPanel);
				}
				else if (!measurementCheckBox.isSelected() && (!StringUtils.isEmpty(header) || header.equals("Select measurement condition"))){
				//remove page
					wizard.removePageAt(wizard.getPageCount() - 1);
				}
				
			}
			
		});
		
		wizard.addWizardListener(new WizardAdapter() {

			public final void beforeNext(WizardEvent e) {
				// Each page implements WizardPageInt; a false performAction shows the page's
				// message, and the veto keeps the wizard on that page.
				WizardPageInt iface = (WizardPageInt) wizard.getSelectedComponent();
				boolean isokay = iface.performAction();
				if (!isokay) {
					wizard.addMessageToCurrent(iface.getMessage());
					throw new ActionVetoException();
				} else {
					wizard.removeCurrentErrorMessage();
				}
				// After the file page succeeds and while the box is ticked, the conditions panel
				// and the last page's description take the loaded file's name.
				if (iface instanceof FileSelectionPage) {
					if (measurementCheckBox.isSelected()){
						if(file!=null){
							conditionsPanel.setFileName(file.getName());
							String[] fn=new String[]{file.getName()};
							wizard.setDescriptionAt(wizard.getPageCount()-1,MessageFormat.format("for the data file {0}", (Object[])fn));
						}
					}
				}
				
				// Leaving the conditions page attaches its attributes to the parsed image; with no
				// image they are dropped.
				if(iface instanceof MeasureConditionsPanel && image!=null){
					ImageDataAttributes att=((MeasureConditionsPanel) iface).getAttributes();
					image.setAttributes(att);
				}
			}

			public final void afterNext(WizardEvent e) {
				log.info("After Next event");

			}

			public final void afterCancel(WizardEvent e) {
				System.out.println("Cancel was selected");
				// Only the flag changes; image keeps whatever the file page parsed.
				canceled = true;
			}

		});

		wizard.setSelectedIndex(0);
		// Enables the wizard's listener only when none is registered yet.
		if (!wizard.hasChangeListener()) {
			wizard.enableListener();
		}

		wizard.setSelectedIndex(0);
		wizard.showDialog("Image data loader");
		Handler.instance().releaseWizard();
		// Holds what the pages parsed; null if no text file was parsed by this importer.
		return image;
	}

	public String getFilePath() {
		// file is assigned only in FileSelectionPage.loadFile, so this needs a file loaded through
		// the wizard first.
		return file.getPath();
	}

	/**
	 * First wizard page: shows a welcome text naming the chosen file type and always allows Next.
	 */
	final class WelcomePage extends JPanel implements WizardPageInt {

		private JComboBox cb_parameter;

		WelcomePage() {
			super(true);
			GridBagLayout fb = new GridBagLayout();
			BorderLayout layout = new BorderLayout();
			this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			this.setLayout(layout);
			JLabel jl = new JLabel();
			jl.setPreferredSize(new Dimension(200, 200));

			jl
					.setText(MessageFormat
							.format(
									"<html><b>Welcome to Image Load Wizard for {0}  files</b><br><br>You will be prompted to select a data files or image file <br>In specified format.Imported data files can be later combined with other data for calculation<br>Regular 'intensity' images are used for reference only<br>If you are importing data - please select the check box on the Next screen <br>and you will prompted to enter the type of the Parameter and Measurement conditions</html>",
									fileType[dataType]));
			add(jl);
		}

		public final boolean performAction() {
			return true;
		}

		/**
		 * <code>getMessage</code> method returns String value
		 * 
		 * @return a <code>String</code> value
		 */
		public final String getMessage() {
			return "";
		}

	}

	/**
	 * Second wizard page: a file chooser above the measurement check box; Next parses the chosen
	 * file into the importer's image and file fields.
	 */
	final class FileSelectionPage extends JPanel implements WizardPageInt {
		private JFileChooser s_fc;

		private String s_ext;

		private JCheckBox chb_meas;

		private int s_type;

		private String s_message = "";

		private String s_dir;

		FileSelectionPage(int wltype, String sdir, String sext,
				JCheckBox is_measurement) {
			super(true);

			s_dir = sdir;
			s_ext = null;
			// With s_type fixed to TEXT_IMAGE, performAction accepts only regular files.
			s_type = 0;
			chb_meas = is_measurement;

			GridBagLayout lb = new GridBagLayout();
			this.setLayout(lb);
			// The chooser takes a 2x2 cell with full weight so it fills the page; the same
			// constraints are then reused for the check box below it, with no weight or fill.
			GridBagConstraints ct = new GridBagConstraints(0, 0, 2, 2, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0);

			s_fc = Handler.instance().createFileChooser(s_dir, s_ext);

			if (s_type == RAW_IMAGE)
				s_fc.setSelectedFile(new File(s_dir, "Nanofilm"));
			lb.setConstraints(s_fc, ct);
			add(s_fc);

			chb_meas.setPreferredSize(new Dimension(120, 15));
			chb_meas.setMaximumSize(new Dimension(120, 15));
			ct.gridx = 0;
			ct.gridy = 2;
			ct.gridheight = 1;
			ct.gridwidth = 1;
			ct.weightx = 0d;
			ct.weighty = 0d;
			ct.insets = new Insets(2, 10, 2, 10);
			ct.fill = GridBagConstraints.NONE;
			lb.setConstraints(chb_meas, ct);
			add(chb_meas);

		}

		public final boolean performAction() {
			final File sf = s_fc.getSelectedFile();
			boolean ret = false;

			s_message = "";
			// Example: selecting a directory gives "Please select file - not directory" and false,
			// which beforeNext shows before vetoing.
			if (sf != null
					&& ((sf.isFile() && (s_type == ImageDataImporter.TEXT_IMAGE)) || (s_type == ImageDataImporter.RAW_IMAGE))) {
				ret = loadFile(sf);
			} else if (sf == null) {
				s_message = "Location is not selected";
			} else if (s_type == ImageDataImporter.TEXT_IMAGE) {
				s_message = "Please select file - not directory";
			}

			return ret;
		}

		/**
		 * <code>loadFile</code> method loads file content requested file
		 * content and preserves attributes associated with the file
		 * 
		 * @param selectedFile
		 * @return a <code>boolean</code> value
		 */
		private boolean loadFile(final File selectedFile) {
			boolean ret = true;
			try {
				// Only text images are parsed; for other types the file is recorded without
				// loading an image.
				if (dataType == TEXT_IMAGE) {
					// parsing code
					String value = FileReaderHelper.readFileToString(selectedFile);
					log.info("Data read successfully");
					image = ImageConverterUtil.convertToImage(value,
							selectedFile.getName());
					log.info("Data parsed successfully");
				}

				String mes_dir = selectedFile.getParent();
				// Stores the file's directory in the current cache under the key mes_dir.
				CacheMgr.instance().getCurrentCache().addCacheRecord(
						7, "mes_dir", mes_dir);
				// Assigned only after parsing succeeds, so getFilePath reflects the last file that
				// loaded.
				file = selectedFile;
			} catch (Exception e) {
				log.error("Problem loading file", e);
				// The message reaches the wizard through getMessage when beforeNext vetoes.
				s_message = "Problem loading file: " + e.getLocalizedMessage();
				ret = false;
			}

			return ret;

		}

		/**
		 * <code>getMessage</code> method returns String value
		 * 
		 * @return a <code>String</code> value
		 */
		public final String getMessage() {
			return s_message;
		}
	}

}
