/*
 * Swing list model that shows a filmstack's parameters as labels. The flag chooses the calculated
 * or the displayed parameter list, and loadParameters fills that list from the filmstack. If
 * result conditions are set, loading also records which names get a check icon, and for aggregate
 * calculated results it adds missing names. Conditions are read only during loading, so they take
 * effect on the next setFilmstack or updateData call. With CALCULATED_NK nothing is ever loaded
 * and the size stays 0.
 */
package lordano.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.VariableUtil;
import lordano.pse.ResultsConditions;

/**
 * Model for FilmStack layer list
 */
public class FilmstackListModel extends AbstractListModel {
    public final static int CALCULATED =1;
    public final static int DISPLAYED =2;
    public final static int CALCULATED_NK =3;
    private FilmStack m_flm;
    private ArrayList list_;
    private int m_flag;
    private ArrayList m_setList;
    private Set m_calcSet;
    private ResultsConditions m_conditions;

    public FilmstackListModel(FilmStack flmstack, int flag) {
        m_flag = flag;
        m_flm = flmstack;
        loadParameters();
    }

    /**
     * Leaves the filmstack and list unset, so getSize returns 0 until setFilmstack loads data.
     */
    public FilmstackListModel(int flag) {
        m_flag = flag;
    }

    public void setFilmstack(FilmStack flmstack){
        m_flm = flmstack;
        updateData();
    }

    /**
     * Returns the length of the list.
     */
    @Override
    public int getSize() {
        if(list_ == null) {
            return 0;
        }
        return list_.size();
    }

    public void setResultConditions(ResultsConditions conditions) {
        m_conditions = conditions ;
    }

    private void loadParameters() {
        if(m_flag == CALCULATED) {
            list_ = m_flm.getCalcParameters();
            //adding aggregate fake calc vars if absent
            if(m_conditions!=null) {
                m_calcSet = m_conditions.getCalcParamNames();
                if(m_conditions.isAggregate() && m_calcSet != null && !m_calcSet.isEmpty()) {
                    Iterator it = m_calcSet.iterator() ;
                    // adds aggregate vars to calc list
                    while (it.hasNext()) {
                        String varName = (String) it.next() ;
                        // Names already in the list are skipped, so an aggregate entry is added
                        // only when absent.
                        if (VariableUtil.containsNamedParameter(list_, varName)) {
                            continue;
                        }
                        // Values come from the conditions themselves, since these names have no
                        // filmstack parameter to read.
                        double val = m_conditions.getParamValue(varName, null) ;
                        list_.add(new Parameter( varName, val ));
                    }
                }
            }
        }
        else if(m_flag != CALCULATED_NK) { // DISPLAYED
            list_ = m_flm.getDisplayedParameters();
            //adds aggregate values
            if(m_conditions!=null) {
                m_setList = m_conditions.getVariableNames();
            }
        }
    }

    /**
     * Returns the value at the specified index.
     */
    @Override
    public Object getElementAt(int index) {
        // A new JLabel is built on every call; the check icon marks names found in the calc set
        // (calculated mode) or the variable-name list (otherwise).
        String name = ((Parameter) list_.get(index)).getName();
        JLabel par = new JLabel(name);
        if( m_flag == CALCULATED) {
            if(m_calcSet != null && m_calcSet.contains(name) ) {
                par.setIcon(Handler.instance().getImage("check.gif"));
            }
        }
        else  if(m_setList != null && m_setList.contains(name) ) {
            par.setIcon(Handler.instance().getImage("check.gif"));
        }
        return par;
    }

    public void updateData() {
        loadParameters();
        // Reports a change over 0 to the new size, so views redraw the whole reloaded list.
        fireContentsChanged(this,0,getSize());
    }

    public Parameter getParameter(int i) {
        // Indexes at or past the size give null; a negative index is passed on to list_.get.
        if(i>=this .getSize()) {
            return null;
        }
        return (Parameter) list_.get(i);
    }
}
