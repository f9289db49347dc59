package lordano.utils;

import java.awt.Component;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.netbeans.swing.tabcontrol.TabData;
import org.netbeans.swing.tabcontrol.TabbedContainer;

/**
 * TFCTabcontrol puts the netbeans tabcontrol in a convenient wrapper
 * to access all functions as it was from the swing Jtabbedpane.
 *
 */
public class TFCTabcontrol extends TabbedContainer {
	private static Category logger = Category.getInstance("lordano.utils.TFCTabcontrol");

	public TFCTabcontrol() {
		// The value 1 is passed on to the TabbedContainer constructor as it stands.
		super(1);
	}

	public int getSelectedIndex() {
		int ret = getSelectionModel().getSelectedIndex();
		return ret;
	}

	public Component getSelectedComponent() {
		Component ret = null;
		int index = getSelectedIndex();
		if (index != -1) {
			try {

				// A model and selection that disagree would throw here; that case is logged and
				// null is returned.
				ret = getModel().getTab(index).getComponent();
			} catch (Exception e) {
				logger.error("No component found on place - internal error", e);
			}
		}
		return ret;
	}

	public Component getComponentAt(int index) {
		Component ret = null;
		if (index >= 0 && index < getTabCount()) {
			ret = getModel().getTab(index).getComponent();
		}
		return ret;
	}

	/**
	 * Creates a new TabData and adds it to the model end using addTab.
	 *
	 * @param inName Name presented to the user.
	 * @param inAttach Component to store in an associated TabData.
	 */
	public int addTab(String inName, Component inAttach) {
		return addTab(inName, null, inAttach, "");
	}

	/**
	 * Creates a new TabData and adds it to the model end using addTab.
	 *
	 * @param inName Name presented to the user.
	 * @param inIcon An icon to represent the TabData.
	 * @param inAttach Component to store in an associated TabData.
	 * @param inTip A tooltip for the TabData.
	 */
	public int addTab(final String inName, final Icon inIcon, final Component inAttach,
	                  final String inTip) {
		TabData t = new TabData(inAttach, inIcon, inName, inTip);
		int index = getModel().size();
		// The tab is always appended at the end, so the returned index equals the old tab count.
		getModel().addTab(index, t);
		return index;
	}

	public String getTitleAt(int anIndex) {
		String ret = "";
		if (anIndex >= 0 && anIndex < getModel().size()) {
			ret = getModel().getTab(anIndex).getText();
		}
		return ret;
	}

	public void setSelectedIndex(int anIndex) {
		if (anIndex >= 0 && anIndex < getModel().size()) {
			getSelectionModel().setSelectedIndex(anIndex);
		}
	}

	public void setSelectedComponent(Component inAttach) {
		int index = indexOf(inAttach);
		if (index >= 0) {
			setSelectedIndex(index);
		}
	}

	/**
	 * Sets the tab with the given name at selected position
	 *
	 * @param selectedTab Name of the tab that should get selected
	 */
	public void setSelectedTab(String selectedTab) {
		int ti = -1;
		if (selectedTab != null) {
			int len = getModel().size();
			if (len > 0) {
				for (int cti = 0; cti < len; cti++) {
					if (selectedTab.equals(getModel().getTab(cti).getText())) {
						ti = cti;
						break;
					}
				}
			}
		}
		if (ti != -1 && ti != getSelectedIndex()) {
			setSelectedIndex(ti);
		}
	}

	public void removeAll() {
		int len = getModel().size();
		if (len > 0) {
			if (len == 1) {
				getModel().removeTab(0);
			} else {
				// removeTabs is called with 0 and len - 1 as its two bounds.
				getModel().removeTabs(0, len - 1);
			}
		}
	}

	public boolean hasTitle(String aName) {
		boolean ret = false;
		if (aName != null) {
			int len = getModel().size();
			if (len > 0) {
				for (int cti = 0; cti < len; cti++) {
					if (aName.equals(getModel().getTab(cti).getText())) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns a unique title for the name of the tab. If inName already exists, eg 'Hlp', it will
	 * check if 'Hlp_1' exists, if not return Hlp_1, otherwise the number is increased.
	 *
	 * @param inName Suggested new title
	 * @return a title that no tab uses yet
	 */
	public String getUniqueTitle(String inName) {
		// if empty, no effect
		if (StringUtils.isEmpty(inName)) {
			inName = "Unknown";
		}
		String ret = inName; // start value
		int len = getTabCount();
		if (len != 0) {
			boolean exists = true;
			while (exists) {
				exists = false;
				for (int i = 0; i < len; i++) {
					if (ret.equals(getModel().getTab(i).getText())) {
						exists = true;
						if (!ret.equals(inName)) {
							// new name already in, increase number in name
							// check if name ends with '_', if digit follows, increase
							// example: trans_2 exists, check trans_3 exists
							int count = (int) UtilsLeo.stringToDouble(ret.substring(ret.lastIndexOf('_') + 1));
							count++;
							ret = ret.substring(0, ret.lastIndexOf('_') + 1) + String.valueOf(count);
						} else {
							// name exists => start with _1
							ret = ret + "_1";
						}
						break; // out of for-loop
					}
				} // end for i
			} // end while exists
		}
		return ret;
	}
}
