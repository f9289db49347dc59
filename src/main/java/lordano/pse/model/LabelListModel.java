/*
 * Backs a Swing list with two parallel lists, one of names and one of Boolean selection flags,
 * which every add and clear keeps at the same length. getElementAt renders each name as a new
 * JLabel, adding a check icon when its flag is set. The getters return either all names or only
 * the flagged ones.
 */
package lordano.pse.model;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class LabelListModel extends AbstractListModel
{
    private ArrayList m_list = new ArrayList();
    private ArrayList m_selected = new ArrayList();

    public int getSize()
    {
        return m_list.size();
    }
    public Object getElementAt(int index)
    {
        String name = (String)m_list.get(index);
        JLabel toReturn = new JLabel(name);
        // Each add appends a flag alongside its name, so any index valid for m_list is valid here
        // too.
        Boolean b = (Boolean)m_selected.get(index);
        if(b == true)
            toReturn.setIcon(Handler.instance().getImage("check.gif"));
        return toReturn;
    }

    public void addElement(String name)
    {
        m_list.add(name);
        m_selected.add(new Boolean(false));
        fireContentsChanged(this, 0, getSize());
    }

    public void addElementArray(String[] names)
    {
        int length = names.length;
        for(int i=0; i<length; i++)
        {
            m_list.add(names[i]);
            m_selected.add(new Boolean(false));
        }
        fireContentsChanged(this, 0, getSize());
    }

    public void clear()
    {
        // The size is read before clearing because getSize returns 0 afterwards, and the removal
        // event needs the old range.
        int size = getSize();
        m_list.clear();
        m_selected.clear();
        fireIntervalRemoved(this, 0, size);
    }

    public void setSelected(boolean value, int index)
    {
        m_selected.set(index, new Boolean(value));
        fireContentsChanged(this, 0, getSize());
    }

    public boolean isSelected(int index)
    {
        Boolean b = (Boolean)m_selected.get(index);
        return b.booleanValue();
    }

    public String[] getSelected()
    {
        int size = getSize();
        // This stays null when no flag is set, so callers get null rather than an empty array.
        String[] toReturn = null;
        Boolean b;
        for(int i=0; i<size; i++)
        {
            b = (Boolean)m_selected.get(i);
            if(b.booleanValue() == true)
                toReturn = UtilsLeo.addToArray(toReturn, (String)m_list.get(i));
        }
        return toReturn;
    } 

    public String[] getAllItems()
    {
        String[] toReturn = new String[getSize()];
        m_list.toArray(toReturn);
        return toReturn;
    }

    public boolean isEmpty()
    {
        return m_list.isEmpty();
    }
}
