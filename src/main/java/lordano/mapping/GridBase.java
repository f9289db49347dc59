/*
 * Paints a preview of the mapping scan layout from the settings held by the MappingConditionsCntl
 * singleton: corner coordinate labels, a grey sample area with a dashed reference grid, the sample
 * shape in translucent green, and the white scan grid of rows by columns. The constructor
 * subscribes to that singleton, so any setter that fires MAPPING_CHANGED_PROPERTY causes a
 * repaint. Every paint reads the current values again, so no state is cached here.
 */
package lordano.mapping;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * GridBase is a small component that paints a base grid for the mapping scan pattern layout.
 * It uses MappingConditionsCntl to define the sample shape/size.
 *
 */
public class GridBase extends JComponent {

	public GridBase(){
		// The listener is added to the shared singleton, so it stays registered for as long as the
		// controller holds it.
		MappingConditionsCntl.getInstance().addPropertyChangeListener (
			new PropertyChangeListener(){
                public final void propertyChange( PropertyChangeEvent p1 ) {
                    if (p1.getPropertyName().equals(MappingConditionsCntl.MAPPING_CHANGED_PROPERTY)){
                    	repaint();
                    	validate();
                    }
                }
            }
        );

	}

	/**
	 * Everything is drawn relative to the full component bounds, so a partial repaint redraws
	 * only the damaged part of the same figure.
	 */
	protected void paintComponent(Graphics g){
		Graphics2D g2d = (Graphics2D) g;
		// Drawing starts from the full bounds rather than the Graphics clip, so a partial repaint
		// redraws a slice of the same figure.
		Rectangle clip = new Rectangle(0, 0, getWidth(), getHeight());

		//pair crystal figure ratio with that in the component
		if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.RECTANGLE_SHAPE &&
			MappingConditionsCntl.getInstance().getSizeX()!=MappingConditionsCntl.getInstance().getSizeY()){
			// A non-square rectangle shrinks one side to keep the sample's aspect ratio. For
			// example, 300x300 bounds with sizeX 200 and sizeY 100 give a ratio of 2, so the
			// height becomes 150.
			double rectCrRatio = ((double)MappingConditionsCntl.getInstance().getSizeX()) /
			                                                                MappingConditionsCntl.getInstance().getSizeY();
			if (rectCrRatio > 1.0){
				clip.height = (int) (clip.getWidth() / rectCrRatio);
			}
			else
				clip.width = (int) (clip.getHeight() * rectCrRatio);
		}


		g2d.setColor(Color.RED);
		String sizeX = String.valueOf(MappingConditionsCntl.getInstance().getSizeX());
		String sizeY = String.valueOf(MappingConditionsCntl.getInstance().getSizeY());
		String sStart = "[0,"+sizeX+"]";
		String eStart = "["+sizeX+","+sizeY+"]";
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 9));
		g2d.drawString(sStart, clip.x+5, clip.y+10);
		g2d.drawString(eStart, clip.x+clip.width-45, clip.y+10);
		g2d.drawString("[0,0]", clip.x+5, clip.y+clip.height-5);

		//X,Y legend
		g2d.setColor(Color.BLACK);
		g2d.setFont(new Font("SansSerif", Font.BOLD, 11));
		g2d.drawString("Y", clip.x, clip.y+clip.height/2);
		g2d.drawString("X", clip.x+clip.width/2, clip.y+clip.height);

		//define internal clip region within this component
		g2d.setFont(new Font("SansSerif", Font.PLAIN, 9));
		// Leaves a 10 px left and 15 px top margin for the labels and legend drawn above; later
		// painting is confined to this area.
		g2d.clipRect(clip.x+10, clip.y+15, clip.width-15, clip.height-15);
		
		//fill in the clip region
		g2d.setColor(Color.LIGHT_GRAY);
		Rectangle r = new Rectangle(clip.x+10, clip.y+15, clip.width-15, clip.height-15);
		// The drawn area is a further 15 px narrower and shorter than the clip. With a width of
		// 300 the clip spans x 10 to 295, but the fill spans only 10 to 280.
		g2d.fillRect(r.x, r.y, r.width-15, r.height-15);

		//outline clip
		g2d.setColor(Color.BLACK);
		g2d.drawRect(r.x, r.y, r.width-15, r.height-15);

		//draw crystal grid
		Rectangle crystalRect = new Rectangle(r.x, r.y, r.width-15, r.height-15);
		//draw in horizontal direction
		float[] d = {2f};
		// Dashed stroke with 2 px on and 2 px off, used for the reference grid only.
		BasicStroke s = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,2.0f, d, 0.0f);
		g2d.setColor(Color.GRAY);
		g2d.setStroke(s);
		// One dashed line per 10 size units, spread evenly. sizeY 125 gives 12 lines, the last on
		// the bottom edge. A size below 10 gives zero lines and an infinite delta, so the loop
		// draws nothing.
		int numLines = MappingConditionsCntl.getInstance().getSizeY()/10;
		double delta = crystalRect.getHeight()/numLines;
		Line2D line = new Line2D.Double(crystalRect.getX(), crystalRect.getY(),
									    crystalRect.getX()+crystalRect.getWidth(), crystalRect.getY());
		for(int i=0;i<numLines;i++){
			double y = crystalRect.getY() + (i+1)*delta;
			line.setLine(line.getX1(), y, line.getX2(), y);
			g2d.draw(line);
		}

		//draw in vertical direction
		numLines = MappingConditionsCntl.getInstance().getSizeX()/10;
		delta = crystalRect.getWidth()/numLines;
		// Turns the reused line into a vertical that spans the full sample height.
		line.setLine(line.getX1(), crystalRect.getY(), line.getX1(), crystalRect.getY()+crystalRect.getHeight());
		for (int i=0; i<numLines; i++) {
			double x = crystalRect.x + (i+1)*delta;
			line.setLine(x, line.getY1(), x, line.getY2());
			g2d.draw(line);
		}

		//draw crystal shape
		g2d.setColor(new Color(0, 255, 0, 100));
		// A circle is drawn as an ellipse inscribed in the sample rectangle. Any other shape value
		// fills the whole rectangle.
		if (MappingConditionsCntl.getInstance().getShape() == MappingConditionsCntl.CIRCLE_SHAPE)
			g2d.fill(new Ellipse2D.Double(crystalRect.x, crystalRect.y, crystalRect.width, crystalRect.height));
		else
			g2d.fillRect(crystalRect.x, crystalRect.y, crystalRect.width, crystalRect.height);

		//draw step grid
		double originX =  crystalRect.getX() + crystalRect.getWidth() * MappingConditionsCntl.getInstance().getOriginXFraction();
		// Screen y grows downward, so the origin is measured up from the bottom edge.
		double originY =  crystalRect.getY() + crystalRect.getHeight() -
										crystalRect.getHeight() * MappingConditionsCntl.getInstance().getOriginYFraction();
		// Steps scale by the same fractions as the origin. With the defaults (step 4, size 125)
		// and a 270 px width, stepX = 270 × 4/125 = 8.64 px, and 20 columns span 19 steps, or
		// 164.16 px.
		double stepX = crystalRect.getWidth() * MappingConditionsCntl.getInstance().getStepXFraction();
		double stepY = crystalRect.getHeight() * MappingConditionsCntl.getInstance().getStepYFraction();
		g2d.setColor(Color.WHITE);

		//draw horizontal lines
		numLines = MappingConditionsCntl.getInstance().getRows();
		double endX =  originX + stepX * (MappingConditionsCntl.getInstance().getColumns()-1);
		line.setLine(originX, originY, endX, originY);
		for (int i=0; i<numLines; i++){
			// Rows are stacked upward from the origin, one stepY apart.
			double y = originY - i*stepY;
			line.setLine(line.getX1(), y, line.getX2(), y);
			g2d.draw(line);
		}

		//draw vertical lines
		numLines = MappingConditionsCntl.getInstance().getColumns();
		// The verticals run from the origin up to the top row, so both line sets meet exactly at
		// the grid corners.
		double endY =  originY - stepY * (MappingConditionsCntl.getInstance().getRows()-1);
		line.setLine(originX, originY, originX, endY);
		for (int i=0; i<numLines; i++){
			double x = originX + i*stepX;
			line.setLine(x, line.getY1(), x, line.getY2());
			g2d.draw(line);
		}

	}

	public static void main(String[] args) {
		Handler.instance().setLookFeel();

		// Shows the component alone in a modal 300x300 dialog; setVisible blocks until the dialog
		// closes.
		JDialog d = new JDialog(UtilsLeo.getFrame(), true);
		d.getContentPane().setLayout(new BorderLayout());
		GridBase gb = new GridBase();
		gb.setPreferredSize(new Dimension(300,300));
		d.getContentPane().add(gb);

		d.pack();
		UtilsLeo.centerDialog(d);
		d.setVisible(true);
	}

}
