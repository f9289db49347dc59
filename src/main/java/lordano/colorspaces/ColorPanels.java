/*
 * Displays one CIEColor in several color spaces, next to a swatch of the color, inside a
 * GridBagLayout. The constructor adds seven SpacePanel instances and a sample panel, moving one
 * shared GridBagConstraints between adds. Each SpacePanel builds its color-space objects from the
 * enclosing m_color and shows one name and value label pair per parameter. If a conversion fails,
 * the error is logged and that panel is left blank.
 */
package lordano.colorspaces;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class ColorPanels extends JPanel {
	private CIEColor m_color;

	private static final Category logger = Category.getInstance(ColorPanels.class);

    // Constructor
    public ColorPanels(CIEColor p_color) {
        super (true);

        // This must be assigned before any SpacePanel is created, because each SpacePanel's
        // constructor reads it from the enclosing instance.
        m_color = p_color;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gridConstraint = new GridBagConstraints();
        // A single constraints object is reused. GridBagLayout.setConstraints stores a copy, so
        // later changes to gridx and gridy do not move panels already added.
        gridConstraint.fill = GridBagConstraints.BOTH;
        gridConstraint.weightx = 1.0;
        gridConstraint.weighty = 1.0;

        this.setLayout(gridbag);

        SpacePanel XYZPanel = new SpacePanel(0);
        gridbag.setConstraints(XYZPanel, gridConstraint);
        add(XYZPanel);

        SpacePanel xyzPanel = new SpacePanel(1);
        // gridx is still RELATIVE for this panel and is set explicitly from the next panel on. The
        // final grid has XYZ, sample, dominant wavelength with whiteness, and CIELAB in row 0,
        // then xyz, Hunter Lab, u'v'w' and CIE 1960 uv in row 1.
        gridConstraint.gridy = 1;
        gridbag.setConstraints(xyzPanel, gridConstraint);
        add(xyzPanel);

        SpacePanel HLPanel = new SpacePanel(2);
        gridConstraint.gridy = 1;
        gridConstraint.gridx = 1;
        gridbag.setConstraints(HLPanel, gridConstraint);
        add(HLPanel);

        SpacePanel uvwPanel = new SpacePanel(3);
        gridConstraint.gridy = 1;
        gridConstraint.gridx = 2;
        gridbag.setConstraints(uvwPanel, gridConstraint);
        add(uvwPanel);

        SpacePanel LABPanel = new SpacePanel(4);
        gridConstraint.gridy = 0;
        gridConstraint.gridx = 3;
        gridbag.setConstraints(LABPanel, gridConstraint);
        add(LABPanel);

        SpacePanel uvPanel = new SpacePanel(5);
        gridConstraint.gridy = 1;
        gridConstraint.gridx = 3;
        gridbag.setConstraints(uvPanel, gridConstraint);
        add(uvPanel);

        SpacePanel doublePanel = new SpacePanel(6);
        gridConstraint.gridy = 0;
        gridConstraint.gridx = 2;
        gridbag.setConstraints(doublePanel, gridConstraint);
        add(doublePanel);

        // The swatch shows the color only as the panel background; it has no labels.
        Color displayColor = m_color.getDisplayColor(-1);
        JPanel samplePanel = new JPanel();
        samplePanel.setBorder(Constants.getBorder(1, "Sample color"));
        samplePanel.setBackground(displayColor);
        gridConstraint.gridy = 0;
        gridConstraint.gridx = 1;
        gridbag.setConstraints(samplePanel, gridConstraint);
        add(samplePanel);
    }


    final class SpacePanel extends JPanel {
          ColorSpaceIF[] s_colorSpace;
          // 0: XYZ, 1: xyz, 2: Hunter Lab, 3: u'v'w', 4: CIELAB, 5: CIE 1960 uv,
          // 6: dominant wavelength/purity together with whiteness/tint
          SpacePanel(int spaceTypeParameter)
          {
          	try
          	{
          		// Only values 0 to 6 create color spaces. Any other value leaves s_colorSpace
          		// null, which buildLabels then dereferences.
          		switch(spaceTypeParameter){
					  case 0:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new XYZColor(m_color));
						break;
					case 1:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new xyz_Color(m_color));
						break;
					case 2:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new HunterLab(m_color));
						break;
					case 4:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new CIELAB(m_color));
						break;
					case 5:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new CIE1960uv(m_color));
						break;
					case 3:
						s_colorSpace=new ColorSpaceIF[1];
						s_colorSpace[0] = (new uvwPrime(m_color));
						break;
					case 6:
						s_colorSpace=new ColorSpaceIF[2];
						s_colorSpace[0] = (new DominantWavelengthPurity(m_color));
						// If this second conversion throws, the already-built dominant-wavelength
						// result is discarded along with it, and the whole panel stays blank.
						s_colorSpace[1] = (new CIEWhitenessTint(m_color));
						break;
					default: break;
          		}
          	}
          	catch(ColorConversionException x)
          	{
          		logger.error("ColorSpacePanel: Problem creating color space",x);
          		// Returning here skips buildLabels, so a failed panel gets neither a border nor
          		// labels.
          		return;
          	}
			buildLabels();
          }

		private void buildLabels()
        {
			// With two spaces, the border title joins both space names with a space.
			setBorder(
							Constants.getBorder(1,
							s_colorSpace.length == 1 ? s_colorSpace[0].getSpaceName()
															 : s_colorSpace[0].getSpaceName()+" "+s_colorSpace[1].getSpaceName()));
			GridBagLayout gridbag = new GridBagLayout();
			setLayout(gridbag);
			GridBagConstraints gridConstraint = new GridBagConstraints();
			// Values are turned into strings with precision 3 before display.
			String[] values = UtilsLeo.trimDoubleArrayToString(s_colorSpace[0].getValues(),3);
			String[] names = s_colorSpace[0].getNames();
			if(s_colorSpace.length>1)
			{
				String[] values1 = UtilsLeo.trimDoubleArrayToString(s_colorSpace[1].getValues(),3);
				// addAll concatenates in order, keeping names and values aligned. In case 6,
				// "Whiteness(W)" and "Tint(T)" follow the dominant-wavelength names, and their
				// values follow in the same positions.
				names = (String[])ArrayUtils.addAll(names,s_colorSpace[1].getNames());
				values = (String[])ArrayUtils.addAll(values,values1);
			}
			gridConstraint.insets = new Insets(5, 5, 5, 5);
			// Each parameter gets one row, with its name in column 0 and its value in column 1.
			// The loop counts values, so names must have at least as many entries.
			for (int i = 0; i < values.length; i++) {
				JLabel labelName = new JLabel(names[i] + ": ");
				gridConstraint.gridx = 0;
				gridConstraint.gridy = i;

				gridbag.setConstraints(labelName, gridConstraint);
				add(labelName);

				JLabel labelValue = new JLabel(values[i]);
				gridConstraint.gridx = 1;
				gridConstraint.gridy = i;
				gridbag.setConstraints(labelValue, gridConstraint);
				add(labelValue);
			}

        }
	} // End class SpacePanel
}
