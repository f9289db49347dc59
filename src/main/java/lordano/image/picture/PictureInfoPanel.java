/*
 * Builds a side panel for one SimplePicture: a table of its measured points above a read-only text
 * field. The field is then handed to the picture's ImageCanvasPicture, so the canvas can write
 * cursor data into it. The picture's image panel is fetched, or created on first use, through
 * SimplePicture.getImagePanel during construction.
 */
package lordano.image.picture;

import ij.ImagePlus;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;

public class PictureInfoPanel extends JPanel
{
  private static final long serialVersionUID = 3970351733482889472L;
  
  private JTextField tf_track;
  private PointDataTableSPanel m_panel;

  private SimplePicture m_ip;

  public PictureInfoPanel(ImagePlus ip)
  {
    super(true);
    // The cast requires ip to be a SimplePicture; any other ImagePlus throws ClassCastException
    // here.
    m_ip = (SimplePicture) ip;
    setBorder(Constants.getBorder(2, ""));
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5,
            5, 5), 0, 0);
    setLayout(gridbag);
    
    m_panel  = new PointDataTableSPanel();

    // The point table spans grid rows 0 and 1, and the tracking field goes in row 2 below it.
    c.gridheight = 2;
    gridbag.setConstraints(m_panel, c);
    this.add(m_panel);
    
    //coordinates track raw
    String notolistener[] = new String[2];
    notolistener[0] = "Mouse position tracking field";
    notolistener[1] = "Shows coordinates and value corresponding to cursor position";
    tf_track = Handler.instance().createTextField("", 150, 80, notolistener);

    tf_track.setBorder(Constants.getBorder(1,
    "Map tracker: Value [Y:X]"));
    // Read-only, so users cannot type into the tracking display.
    tf_track.setEditable(false);
    c.gridy = 2;
    c.gridheight = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    gridbag.setConstraints(tf_track, c);
    add(tf_track);

    ((ImageCanvasPicture) m_ip.getImagePanel().getCanvas()).setTrackingField(tf_track);
  }

  public JTextField getTrackTextField()
  {
    return tf_track;
  }
}
