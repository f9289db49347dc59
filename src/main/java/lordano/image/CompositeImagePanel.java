/*
 * Lays out an image inside a scroll pane with rulers along its top and left, a unit button in the
 * corner, and a calibration bar to its right. The constructor builds the grid: vertical struts in
 * rows 0 and 2 centre the content, and row 1 holds a horizontal strut, the scroll pane and the
 * bar. Sizing methods take a parent size and subtract fixed allowances: 150 for the bar, 10 for
 * insets, and 35 for annotation. updatePanel is the refresh path. It recomputes the scroll pane
 * size, rebuilds the bar, and updates both rulers. The unit button and the LUT listener both lead
 * into these refreshes.
 */
package lordano.image;

import ij.measure.Calibration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import lordano.utils.Handler;

//===========================================================================================
public class CompositeImagePanel extends CompositeImageAbstact    
{
	/**
	 * The constructor casts this panel's ImagePlus to ImagePlusEigen, so only panels holding that
	 * type can be wrapped.
	 */
	ImagePanel m_imagePanel ;
	/**
	 * The bar and its image panel are replaced by resetScaleBar on every updatePanel, so
	 * references taken earlier go stale.
	 */
	CalibrationBarEigen m_bar ;
	ImagePanel m_imageBar ;
	
	// --------------------------
	GridBagLayout gbl ;
	/**
	 * These constraints are shared between the constructor and resetScaleBar. resetScaleBar sets
	 * only position, insets and anchor, so it inherits fill NONE, weightx 0 and gridwidth 1 from
	 * the constructor's last settings.
	 */
	GridBagConstraints gbc ;
	JScrollPane sp_im ;
	Component vstrut_1, vstrut_2, hstrut ;
	/**
	 * columnView is built with 0 and rowView with 1. The unit button gives them pixel sizes in the
	 * chosen unit, and updatePanel refreshes both.
	 */
	private ImageRuler columnView, rowView ;
	/**
	 * This stays null until setReference is called. While it is null, updateScrollPane sizes from
	 * the controller's maximum image size and zoom commands notify no one.
	 */
	private TabPanelImageAbstract m_reference ;
	
	
	// --------------------------------------------------------------------------------
	public CompositeImagePanel( ImagePanel ip )
	{
		super() ;
		m_imagePanel = ip ;

		// shortcut
		final CompositeImagePanel fin = this ;
		
		// layout
		gbl = new GridBagLayout() ;
		fin.setLayout( gbl ) ;
		gbc = new GridBagConstraints(0, 0,1,1,0,0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,10),0,0) ;

		// max available size
		Dimension maxSize = ImageReviewCntl.instance().getImageMaxSize() ;
		
		// vertical struts
		int vcap = m_imagePanel.getImagePlus().getHeight() ;
		// The 35-pixel annotation allowance also sizes the corner button (33 by 33). The 10-pixel
		// allowance is added to the scroll pane's initial height.
		int vcapannotation = 35 ;
		int vcapscrollbar = 10 ;
		if ( vcap < maxSize.height )
		{
			// The leftover height is split evenly: with a maximum of 600 and an image 400 high,
			// each strut is 100. Images at least as tall as the maximum get 1-pixel struts.
			int s = (maxSize.height - vcap)/2 ;
			
			vstrut_1 = Box.createVerticalStrut( s ) ;
			vstrut_2 = Box.createVerticalStrut( s ) ;
		}
		else
		{
			vstrut_1 = Box.createVerticalStrut( 1 ) ;
			vstrut_2 = Box.createVerticalStrut( 1 ) ;
		}
		// The struts span columns 1 and 2, so they sit above and below both the scroll pane and
		// the bar.
		gbc.gridwidth = 2 ;
		gbc.gridy = 0 ;
		gbc.gridx = 1 ;
		gbc.insets = new Insets(0,0,0,0) ;
		gbl.setConstraints( vstrut_1, gbc) ;	
		fin.add( vstrut_1 ) ;
		gbc.gridy = 2 ;
		gbl.setConstraints(vstrut_2, gbc) ;
		fin.add( vstrut_2 ) ;
		
		gbc.gridwidth = 1 ;
		gbc.gridy = 1 ;
		gbc.gridx = 1 ;
		gbc.insets = new Insets(5,5,5,10) ;
		// Only the scroll pane gets horizontal weight, so any extra width goes to it.
		gbc.weightx = 1.0 ;
		gbc.weighty = 0.0 ;

		// setup scrollpane
		sp_im = Handler.instance().createScrolledImage( m_imagePanel.getImagePlus().getWidth(), vcap + vcapannotation + vcapscrollbar, m_imagePanel, "") ;
		columnView = new ImageRuler( fin, 0 ) ;
		rowView = new ImageRuler( fin, 1 ) ;
		// The column ruler covers the full image width.
		columnView.setPreferredWidth( m_imagePanel.getImagePlus().getWidth() ) ;
		// The row ruler likewise covers the full image height.
		rowView.setPreferredHeight( m_imagePanel.getImagePlus().getHeight() ) ;
		sp_im.setColumnHeaderView( columnView ) ;
		sp_im.setRowHeaderView( rowView ) ;
		
		// corner unit button
		JPanel buttonPanel = new JPanel() ;
		buttonPanel.setLayout( new BorderLayout() ) ;
		Calibration cal = fin.m_imagePanel.getImagePlus().getCalibration() ;
		String label = "pix" ;
		// With no calibration the button reads "pix"; otherwise it shows the short form of the
		// calibration's unit.
		if ( cal != null )
			label = ImageCalibrationHelper.getShortDisplayUnit(cal.getUnit()) ;
		final JButton but_units = Handler.instance().createButton( label , null, vcapannotation-2, vcapannotation-2, null) ;
		but_units.setMargin( new Insets(2,2,2,2) ) ;
		buttonPanel.add( but_units ) ;
		sp_im.setCorner( ScrollPaneConstants.UPPER_LEFT_CORNER, buttonPanel ) ;
		but_units.addActionListener( new ActionListener() { 
			public final void actionPerformed( ActionEvent evt) 
			{
				Calibration locCal = fin.m_imagePanel.getImagePlus().getCalibration() ;
				// Converting the ruler units needs a calibration whose unit is convertible, so the
				// user is first offered the calibration dialog.
				if ( locCal == null || ImageCalibrationHelper.isConvertibleCalibration( locCal.getUnit() ) == false )
				{
					String[] message = new String[] { "The image size is NOT currently calibrated or calibrated in pixels",
													  "In order to display distances in the other unit - calibration is required", 
												 	  "Would you like to calibrate now?"} ;
					String[] options = new String[] {"Calibrate Image", "Cancel"} ;
					
					int ans ;
					// Answer 1 is "Cancel" and aborts; any other answer opens the calibration
					// dialog, and closing that dialog also aborts.
					if ( (ans = Handler.instance().popOptionDialog(message, "Calibration required", "info", options, options[0]) ) == 1 )
					{
						return ;
					}
					else
					{
						CalibrationPanel cp = new CalibrationPanel( fin.m_imagePanel.getImagePlus() ) ;
						if ( cp.showDialog() == false )
							return ;
					}
					// The calibration is read again because the dialog may have changed the
					// image's calibration.
					locCal = fin.m_imagePanel.getImagePlus().getCalibration() ;
				}
				String[] options = new String[] {"Please select the new unit for display" } ;
				String unit = Handler.instance().popInputSelectDialog(options, "Unit selection", 
												ImageCalibrationHelper.UNITS, locCal.getUnit()) ;
				// The pixel width and height are each expressed in the chosen unit and passed to
				// the matching ruler.
				double cunit = ImageCalibrationHelper.convertUnit( locCal.pixelWidth, locCal.getUnit(), unit) ;
				columnView.updateCalibration(cunit, unit) ;
				
				cunit = ImageCalibrationHelper.convertUnit( locCal.pixelHeight, locCal.getUnit(), unit) ;
				rowView.updateCalibration(cunit, unit) ;
				
				but_units.setText( ImageCalibrationHelper.getShortDisplayUnit(unit) ) ;

				// An empty command skips the zoom update but still rebuilds the scroll pane size,
				// the bar and the rulers.
				fin.updatePanel(0, 0, "") ;
			}
		} ) ;
		
		gbl.setConstraints(sp_im, gbc) ;
		fin.add( sp_im ) ;
	
		gbc.weightx = 0.0 ;
		gbc.weighty = 0.0 ;
		// prepare the calibration bar
		ImagePlusEigen imp = (ImagePlusEigen)fin.m_imagePanel.getImagePlus() ;
		m_bar = new CalibrationBarEigen( imp) ;
		m_imageBar = this.m_bar.getImageBar() ;
		m_imageBar.setContainerReference( fin.m_imagePanel.getContainerReference() ) ;

		ImageCanvasEigen bar_canvas = (ImageCanvasEigen)m_imageBar.getCanvas() ;
		bar_canvas.setIsCalibrationBar() ;
		
		// The bar is drawn at the image canvas's magnification.
		double bar_magn = fin.m_imagePanel.getCanvas().getMagnification() ;
		Rectangle srcRect = bar_canvas.getSrcRect() ;
		double d_h = srcRect.height ;
		double d_w = srcRect.width ;
		d_h = d_h*bar_magn ;

		// Height scales fully, but width is capped at 150. For example, at magnification 2 a
		// source 100 wide by 256 high gives 150 by 512.
		if ( (bar_magn*d_w) < 150 )
			d_w = bar_magn*d_w ;
		else
			d_w = 150 ;

		bar_canvas.setMagnification(bar_magn) ;
		bar_canvas.setDrawingSize((int)d_w, (int)d_h) ;
		m_imageBar.setPreferredSize( new Dimension((int)d_w, (int)d_h) ) ;
		bar_canvas.setVirtualMagn(bar_magn) ;

		bar_canvas.repaint() ;
		
		// set the calibration bar
		gbc.gridy = 1 ;
		gbc.gridx = 2 ;
		gbc.insets = new Insets(5,10,5,5) ;
		gbc.anchor = GridBagConstraints.EAST ;
		gbl.setConstraints( m_imageBar, gbc) ;
		fin.add( m_imageBar ) ;

		// a strut (for interspace/insets)
		gbc.gridy = 1 ;
		// A 1-pixel strut with no fill occupies column 0 of row 1.
		gbc.gridx = 0 ;
		gbc.weightx = 0.0 ;
		gbc.anchor = GridBagConstraints.WEST ;
		gbc.fill   = GridBagConstraints.NONE ;
		
		Component hstrut = Box.createHorizontalStrut(1) ;
		gbl.setConstraints( hstrut, gbc) ;
		fin.add( hstrut ) ;
		
		// LUT Change listener
		fin.m_imagePanel.addPropertyChangeListener( new PropertyChangeListener() {
				// Only the "lut" property triggers work. The bar update and the tab refresh are
				// deferred with invokeLater so they run after the current event has been handled.
				public final void propertyChange(final PropertyChangeEvent pce)
				{
					final String propName = pce.getPropertyName() ;

					if ( propName != null )
					{
						if ( propName.equals("lut" ) )
						{
							if ( fin.m_bar != null )
							{
								SwingUtilities.invokeLater( new Runnable() {
										public final void run() { 
											fin.m_bar.updateBar() ; 
											ImageReviewCntl.instance().updateSelectedTab() ;	
										}
									}) ;
							}
						}
					}
				}
			}) ;
	}

	// --------------------------------------------------------
	public void setReference( TabPanelImageAbstract ref )
	{
		m_reference = ref ;
	}

	// --------------------------------------------------------
	public void resetScaleBar()
	{
		// The old bar is removed before a new one is built, so the grid never holds two bars.
		remove( m_imageBar ) ;
		
		// Unlike the constructor, the new bar is built from the scroll pane, at magnification 1,
		// with its source rectangle as its size.
		m_bar = new CalibrationBarEigen( sp_im  ) ;
		m_imageBar = this.m_bar.getImageBar() ;
		m_imageBar.setContainerReference(m_imagePanel.getContainerReference()) ;

		ImageCanvasEigen bar_canvas = (ImageCanvasEigen)m_imageBar.getCanvas() ;
		bar_canvas.setIsCalibrationBar() ;
		
		Rectangle srcRect = bar_canvas.getSrcRect() ;
		int h = srcRect.height ;
		int w = srcRect.width ;

		bar_canvas.setDrawingSize(w, h) ;
		bar_canvas.setMagnification(1.0) ;
		bar_canvas.setVirtualMagn(1.0) ;

		m_imageBar.setPreferredSize( new Dimension(w, h) ) ;
		bar_canvas.repaint() ;
		
		// re-add the bar
		gbc.gridx = 2 ;
		gbc.gridy = 1 ;
		gbc.insets = new Insets(5,10,5,5) ;
		gbc.anchor = GridBagConstraints.EAST ;
		gbl.setConstraints( m_imageBar, gbc) ;
		add( m_imageBar ) ;
		
		// Validation re-lays out the panel after the remove and add.
		validate() ;
	}

	// --------------------------------------------------------------
	public ImagePanelAbstract getImagePanel() { return m_imagePanel ; }
	public ImagePanel getBarPanel() { return m_imageBar ; }
	public JScrollPane getScrollPane() { return sp_im ; }


	// -------------------------------------------------------------
	public boolean canEnlarge(int wi, int he)
	{
		Dimension myDim = getSize() ;
		Dimension barDim = m_imageBar.getSize() ;

		// This is the ratio of the requested width to the current image panel width. It scales the
		// bar too: with a panel 400 wide and wi = 800 the ratio is 2, and a 150-wide bar makes the
		// needed width 300 + 800 + 20 = 1120.
		double d_curr = (double)wi / m_imagePanel.getSize().getWidth() ;
		double d_w = d_curr*(barDim.getWidth()) + wi + 20.0 ;
		double d_h = he ;
		// The needed height is the larger of he and the scaled bar height plus 10.
		if ( (barDim.getHeight()*d_curr+10) > d_h )
			d_h = barDim.getHeight()*d_curr+10 ;
		
		if ( myDim.getWidth()>d_w && myDim.getHeight()>d_h )
			return true ;
		
		return false ;
	}
	
	// -------------------------------------------------------------
	public boolean canReduce()
	{
		// Reducing is allowed whenever the canvas does not fit the viewport in both directions.
		if ( isImageFullyDisplayed() == false )
			return true ;
		
		return false ;
	}
	
	// -------------------------------------------------------------
	// returns the size of the rectangle left to display the image (extent size)
	public Dimension availableViewportSize( Dimension parentSize )
	{
		int vw = parentSize.width ;
		int vh = parentSize.height ;
		
		Insets ins = getInsets() ;
		// With zero insets, a 1000 by 800 parent leaves 1000 − 150 − 10 − 35 = 805 wide and 800 −
		// 35 = 765 high.
		vw = vw - (ins.left + ins.right) ;  			// from insets
		vh = vh - (ins.top + ins.bottom) ;				// from insets
		vw = vw - 150 ;									// from calibration bar
		vw = vw - 10 ;									// from insets
		
		vw = vw - 35 ;									// from zoom value
		vh = vh - 35 ;									// from zoom value

		return new Dimension(vw, vh) ;
	}
	
	// -------------------------------------------------------------
	// returns the size of the scroll pane
	public Dimension availableScrollPaneSize(Dimension parentSize )
	{
		int vw = parentSize.width ;
		int vh = parentSize.height ;

		Insets ins = getInsets() ;
		// This follows availableViewportSize but leaves out the 35-pixel annotation allowance, so
		// a 1000 by 800 parent gives 840 by 800.
		vw = vw - (ins.left + ins.right) ;  			// from insets
		vh = vh - (ins.top + ins.bottom) ;				// from insets
		vw = vw - 150 ;									// from calibration bar
		vw = vw - 10 ;									// from insets
		
		return new Dimension(vw, vh) ;
	}
	
	// --------------------------------------------------------
	public Dimension getPreferredSize()
	{
		// The preferred size adds the same allowances in reverse: the canvas width plus 195, and
		// its height plus 35.
		Dimension csize = m_imagePanel.getCanvas().getSize() ;
		int vw = csize.width ; 
		int vh = csize.height ;

		vw = vw + 150 ;                    //from calibration bar
		vw = vw + 10 ;                     //from insets
		vw = vw + 35 ;                     //from zoom value
		vh = vh + 35 ;                     //from zoom value
		
		// When the image is wider than the viewport, room is added for the horizontal scroll bar.
		if ( isImageWidthFullyDisplayed() == false )
			if ( sp_im.getHorizontalScrollBar() != null )
				vh = vh + sp_im.getHorizontalScrollBar().getHeight() ;

		if ( isImageHeigthFullyDisplayed() == false )
			if ( sp_im.getVerticalScrollBar() != null )
				vh = vh + sp_im.getVerticalScrollBar().getWidth() ;

		Dimension compDim = new Dimension(vw, vh) ;
		
		return compDim ;
	}
	
	// -------------------------------------------------------------
	public boolean isImageFullyDisplayed()
	{
		// The extent is the visible part of the viewport; both canvas dimensions must fit within
		// it.
		Dimension exSize = sp_im.getViewport().getExtentSize() ;
		
		Dimension csize = m_imagePanel.getCanvas().getSize() ;
		
		if ( csize.width <= exSize.width && csize.height <= exSize.height )
			return true ;
	
		return false ;
	}
	
	// -------------------------------------------------------------
	public boolean isImageWidthFullyDisplayed()
	{
		Dimension exSize = sp_im.getViewport().getExtentSize() ;
		
		Dimension csize = m_imagePanel.getCanvas().getSize() ;
		
		if ( csize.width <= exSize.width )
			return true ;
	
		return false ;
	}

	// -------------------------------------------------------------
	public boolean isImageHeigthFullyDisplayed()
	{
		Dimension exSize = sp_im.getViewport().getExtentSize() ;
		
		Dimension csize = m_imagePanel.getCanvas().getSize() ;
		
		if ( csize.height <= exSize.height )
			return true ;
	
		return false ;
	}
	
	// -------------------------------------------------------------
	public boolean isZoomedImageWidthFullyDisplayed( Dimension parentSize )
	{
		Dimension compDim = availableViewportSize(parentSize) ;
				
		// The canvas's preferred size is compared with space computed from the parent, so the
		// answer does not depend on the current layout.
		Dimension csize = m_imagePanel.getCanvas().getPreferredSize() ;
		
		if ( csize.width <= compDim.width )
			return true ;
	
		return false ;
	}

	// --------------------------------------------------------
	public Dimension updateScrollPane( Dimension parentDim)
	{
		if ( parentDim == null )
		{
			if ( m_reference == null )
			{
				// With no parent size and no tab, the controller's maximum is capped by the zoomed
				// image. For example, a maximum of 1200 by 900 and an 800 by 600 image at
				// magnification 1 give 800 by 645, which includes 35 + 10 for annotation and
				// scroll bar.
				Dimension maxDim = ImageReviewCntl.instance().getImageMaxSize() ;
				int vw = (int)maxDim.getWidth() ;
				int vh = (int)maxDim.getHeight() ;

				vw = vw - 150 ;                    //from calibration bar
			
				// magnification
				double magn = m_imagePanel.getCanvas().getMagnification() ;
				int im_w = (int)(m_imagePanel.getImagePlus().getWidth()*magn) ;
				int im_h = (int)(m_imagePanel.getImagePlus().getHeight()*magn) + 35+ 10;
				if ( vw > im_w )
					vw = im_w ;
				if ( vh > im_h )
					vh = im_h ;

				Dimension scrollDim = new Dimension(vw, vh) ;

				sp_im.setPreferredSize( scrollDim ) ;
				
				m_imagePanel.updateImagePanel() ;
				
				return scrollDim ;
			}
			else
				parentDim = m_reference.getAvailableCompositePanelSize( ImageReviewCntl.instance().getTabComponentSize());
		}
		
		Dimension viewportDim = availableViewportSize( parentDim ) ;
		Dimension scrollDim = availableScrollPaneSize( parentDim ) ;
		
		int scroll_w = (int)scrollDim.getWidth() ;
		// The height allowance is reduced by a further 10.
		int scroll_h = ((int)scrollDim.getHeight()) - 10 ;
		int vp_w = (int)viewportDim.getWidth() ;
		int vp_h = (int)viewportDim.getHeight() ;

		// magnification
		double magn = m_imagePanel.getCanvas().getMagnification() ;
		int im_w = (int)(m_imagePanel.getImagePlus().getWidth()*magn) ;
		int im_h = (int)(m_imagePanel.getImagePlus().getHeight()*magn) ;

		// The image panel is sized to the zoomed image, so the scroll pane scrolls over exactly
		// that area.
		m_imagePanel.setPreferredSize( new Dimension(im_w, im_h) ) ;
		
		if ( im_h < vp_h )
		{
			// The scroll pane shrinks by the unused viewport space and gets back room for a scroll
			// bar. For example, a viewport 765 high and an image 500 high cut the height by 265
			// before the bar's preferred height is added.
			scroll_h = scroll_h - (vp_h - im_h) ;
			JScrollBar sb = sp_im.getHorizontalScrollBar() ;
			if ( sb != null )
				scroll_h = scroll_h + (int)(sb.getPreferredSize().getHeight()) ;
		}

		if ( im_w < vp_w )
		{
			// The same shrinking is applied to the width, with room for the vertical scroll bar
			// added back.
			scroll_w = scroll_w - (vp_w - im_w) ;
			JScrollBar sb = sp_im.getVerticalScrollBar() ;
			if ( sb != null )
				scroll_w = scroll_w + (int)(sb.getPreferredSize().getWidth()) ;
		}
		
		scrollDim = new Dimension(scroll_w, scroll_h) ;
		
		return scrollDim ;
	}
	
	// --------------------------------------------------------
	public void updatePanel( int wi, int he, String cmd ) 
	{
		// cmd must not be null, since equals is called on it. Zoom commands notify the tab only
		// when a reference is set.
		if ( ( cmd.equals("zoom-in") || cmd.equals("zoom-out"))  && m_reference != null )
			m_reference.updateZoom() ;
			
		// A null argument makes updateScrollPane pick its size source: the tab when one is set,
		// otherwise the controller's maximum.
		Dimension scrollDim = updateScrollPane( null ) ;

		int bar_h = (int)scrollDim.getHeight() ;
		int bar_w = 150 ;

		m_imageBar.setPreferredSize( new Dimension(bar_w, bar_h) ) ;

		sp_im.setPreferredSize( scrollDim ) ;
		
		// The bar is rebuilt after the scroll pane gets its new size. Then the rulers are
		// refreshed and the panel is laid out and repainted.
		resetScaleBar() ;
		columnView.update() ;
		rowView.update() ;
		validate() ;
		repaint() ;
	}
}
