/*
 * Swing tabbed-pane look that draws left- and right-placed tabs sideways. For those tabs, the icon
 * and title are painted into an off-screen image under a quarter-turn rotation, and that image is
 * drawn in the tab's place. Size calculations swap width and height for vertical tabs. Top and
 * bottom tabs use the basic behaviour unchanged.
 */
package lordano.utils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class VerticalTabUI extends BasicTabbedPaneUI {

	/**
	 * Render a vertical tab.
	 */
	private Image renderRotatedTab(int index) {
		// Calculate height of vertical tab
		ImageIcon icon = (ImageIcon) tabPane.getIconAt(index);
		// A null icon counts as zero size; a non-null icon must be an ImageIcon for the cast above
		// to succeed.
		int iconHeight = icon != null ? icon.getIconHeight() : 0;
		int iconWidth = icon != null ? icon.getIconWidth() : 0;
		String title = tabPane.getTitleAt(index);
		FontMetrics metrics = getFontMetrics();
		int stringWidth = title != null ? metrics.stringWidth(title) + 5 : 0;
		int stringHeight = title != null ? metrics.getHeight() + 5 : 0;
		// Length of the tab along its run, measured before rotation: with a 16-pixel icon, a
		// 60-pixel title (65 with padding) and a gap of 4, it is 16 + 65 + 4 + 1 = 86.
		int width = iconHeight + stringWidth + textIconGap
				+ 1;
		int height = Math.max(iconWidth, stringHeight);
		// Create off screen rendering image and graphics context
		boolean selected = tabPane.getSelectedIndex() == index;
		int tabPlacement = tabPane.getTabPlacement();
		// Width and height are swapped so the upright image is as wide as the tab is thick and as
		// tall as the text run.
		BufferedImage img = new BufferedImage(height, width,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		// If tabs are placed to the left then rotate counter clock wise otherwise rotate clock wise
		if (tabPlacement == SwingConstants.LEFT) {
			// Left tabs move the origin to the bottom edge and turn counter-clockwise, so the text
			// reads upward; right tabs move it to the right edge and turn clockwise.
			g2d.translate(0, width);
			g2d.rotate(-Math.PI / 2);
		} else {
			g2d.translate(height, 0);
			g2d.rotate(Math.PI / 2);
		}
		// Paint tab background.
		g2d.setColor(selected ? UIManager.getColor("TabbedPane.selected")
				: tabPane.getBackgroundAt(index));
		g2d.fillRect(0, 0, width, height);
		// Draw icon
		if (icon != null)
			g2d.drawImage(icon.getImage(), 0, 0, null);
		if (title != null) {
			// Draw string
			g2d.setFont(metrics.getFont());
			g2d.setColor(tabPane.getForegroundAt(index));
			BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, title, tabPane
					.getDisplayedMnemonicIndexAt(index), iconHeight
					+ textIconGap, metrics.getAscent());
		}
		g2d.dispose();
		return img;
	}

	/**
		* @return true if the tabs are horizontal; false if vertical.
		*/
	private boolean isHorizontalTabs() {
		int tabPlacement = tabPane.getTabPlacement();
		return tabPlacement == SwingConstants.TOP
				|| tabPlacement == SwingConstants.BOTTOM;
	}

	protected int calculateTabHeight(int tabPlacement, int tabIndex,
			int fontHeight) {
		// For vertical tabs the height is taken from the horizontal-width calculation, since the
		// text runs down the tab.
		return isHorizontalTabs() ? super.calculateTabHeight(tabPlacement,
				tabIndex, fontHeight) : super.calculateTabWidth(tabPlacement,
						tabIndex, getFontMetrics());
	}

	protected int calculateTabWidth(int tabPlacement, int tabIndex,
			FontMetrics metrics) {
		// Vertical tab width is the rendered image's width, the larger of the icon width and the
		// padded text height.
		return isHorizontalTabs() ? super.calculateTabWidth(tabPlacement,
				tabIndex, metrics) : renderRotatedTab(tabIndex).getWidth(null);
	}

	protected void paintText(Graphics graphics, int tabPlacement, Font font,
			FontMetrics metrics, int tabIndex, String title, Rectangle textRect,
			boolean isSelected) {
		if (isHorizontalTabs()) {
			super.paintText(graphics, tabPlacement, font, metrics, tabIndex,
					title, textRect, isSelected);
		} else {
			Image image = renderRotatedTab(tabIndex);
			Rectangle tabRect = getTabBounds(tabPane, tabIndex);
			Insets tabInsets = getTabAreaInsets(tabPlacement);
			// Tab-area insets are applied with their sides swapped to match the rotation.
			int destX = tabRect.x + tabInsets.top;
			int destY = tabRect.y;
			if (tabPlacement == SwingConstants.LEFT)
				destY += tabInsets.left;
			else
				destY += tabInsets.right;
			graphics.drawImage(image, destX, destY, null);
		}
	}

	protected void paintIcon(Graphics graphics, int tabPlacement, int tabIndex,
			Icon icon, Rectangle iconRect, boolean isSelected) {
		// Vertical tab icons are already drawn into the rotated image, so nothing is painted here
		// for them.
		if (isHorizontalTabs())
			super.paintIcon(graphics, tabPlacement, tabIndex, icon, iconRect,
					isSelected);
	}
}
