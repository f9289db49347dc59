// Stand-in for the zfqjava.com wizard pane library (com.zfqjava.swing), written from the project's calls only.
package com.zfqjava.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.zfqjava.swing.event.WizardAdapter;
import com.zfqjava.swing.event.WizardEvent;

/**
 * Wizard pane: pages with a header and a description shown one at a time, a side image, a logo,
 * and control buttons 0 Back, 1 Next, 2 Cancel, 3 Finish, 4 Help. Next on the last page and
 * Finish run the listeners' beforeNext and then close the window set with setWindow; Cancel
 * closes it and calls afterCancel.
 */
public class JWizardPane extends JComponent {
    private static final long serialVersionUID = 1L;
    private final List<Component> pages = new ArrayList<Component>();
    private final List<String> headers = new ArrayList<String>();
    private final List<String> descriptions = new ArrayList<String>();
    private final List<WizardAdapter> wizardListeners = new ArrayList<WizardAdapter>();
    private final JButton[] buttons = { new JButton("< Back"), new JButton("Next >"), new JButton("Cancel"),
            new JButton("Finish"), new JButton("Help") };
    private final JLabel sideLabel = new JLabel(), logoLabel = new JLabel(), logoTextLabel = new JLabel();
    private final JLabel headerLabel = new JLabel(), descriptionLabel = new JLabel();
    private final JPanel pageHolder = new JPanel(new BorderLayout());
    private int selected = -1;
    private Window window;

    public JWizardPane() {
        setLayout(new BorderLayout());
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        JPanel banner = new JPanel(new BorderLayout());
        JPanel texts = new JPanel(new BorderLayout());
        texts.add(headerLabel, BorderLayout.NORTH);
        texts.add(descriptionLabel, BorderLayout.CENTER);
        banner.add(texts, BorderLayout.CENTER);
        banner.add(logoLabel, BorderLayout.EAST);
        banner.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        JPanel center = new JPanel(new BorderLayout());
        center.add(banner, BorderLayout.NORTH);
        center.add(pageHolder, BorderLayout.CENTER);
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : buttons) buttonRow.add(b);
        JPanel south = new JPanel(new BorderLayout());
        south.add(logoTextLabel, BorderLayout.WEST);
        south.add(buttonRow, BorderLayout.CENTER);
        add(sideLabel, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        buttons[0].addActionListener(e -> back());
        buttons[1].addActionListener(e -> next());
        buttons[2].addActionListener(e -> cancel());
        buttons[3].addActionListener(e -> next());
        updateButtons();
    }

    public void setSideImageIcon(Icon icon) { sideLabel.setIcon(icon); }

    public void setLogoIcon(Icon icon) { logoLabel.setIcon(icon); }

    public void setLogoText(String text) { logoTextLabel.setText(text); }

    public JButton getControlButton(int index) { return buttons[index]; }

    /** The window closed by Finish and Cancel. */
    public void setWindow(Window window) { this.window = window; }

    public void addPage(Component page) { addPage(null, null, page); }

    public void addPage(String header, String description, Component page) {
        pages.add(page);
        headers.add(header);
        descriptions.add(description);
        if (selected < 0) setSelectedIndex(0);
        else updateButtons();
    }

    public void removePageAt(int index) {
        pages.remove(index);
        headers.remove(index);
        descriptions.remove(index);
        setSelectedIndex(Math.min(selected, pages.size() - 1));
    }

    public void removeAllPage() {
        pages.clear();
        headers.clear();
        descriptions.clear();
        setSelectedIndex(-1);
    }

    public int getPageCount() { return pages.size(); }

    public int getSelectedIndex() { return selected; }

    public Component getSelectedComponent() { return selected < 0 ? null : pages.get(selected); }

    public String getHeaderAt(int index) { return headers.get(index); }

    public String getDescriptionAt(int index) { return descriptions.get(index); }

    public void setDescriptionAt(int index, String description) {
        descriptions.set(index, description);
        if (index == selected) descriptionLabel.setText(description);
    }

    public void setSelectedIndex(int index) {
        selected = index;
        pageHolder.removeAll();
        if (index >= 0) {
            pageHolder.add(pages.get(index), BorderLayout.CENTER);
            headerLabel.setText(headers.get(index));
            descriptionLabel.setText(descriptions.get(index));
        }
        updateButtons();
        pageHolder.revalidate();
        pageHolder.repaint();
        fireStateChanged();
    }

    public void addWizardListener(WizardAdapter listener) { wizardListeners.add(listener); }

    public void addChangeListener(ChangeListener listener) { listenerList.add(ChangeListener.class, listener); }

    public ChangeListener[] getChangeListeners() { return listenerList.getListeners(ChangeListener.class); }

    protected void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : getChangeListeners()) l.stateChanged(event);
    }

    /** Goes one page back. */
    public void back() {
        if (selected > 0) setSelectedIndex(selected - 1);
    }

    /** Goes one page on, or finishes on the last page, unless a listener vetoes. */
    public void next() {
        if (selected < 0) return;
        WizardEvent event = new WizardEvent(this);
        try {
            for (WizardAdapter l : new ArrayList<WizardAdapter>(wizardListeners)) l.beforeNext(event);
        } catch (ActionVetoException veto) {
            return;
        }
        if (selected < pages.size() - 1) {
            setSelectedIndex(selected + 1);
            for (WizardAdapter l : new ArrayList<WizardAdapter>(wizardListeners)) l.afterNext(event);
        } else {
            closeWindow();
        }
    }

    /** Closes the window and tells the listeners. */
    public void cancel() {
        closeWindow();
        WizardEvent event = new WizardEvent(this);
        for (WizardAdapter l : new ArrayList<WizardAdapter>(wizardListeners)) l.afterCancel(event);
    }

    private void closeWindow() {
        if (window != null) window.setVisible(false);
    }

    private void updateButtons() {
        buttons[0].setEnabled(selected > 0);
        buttons[1].setEnabled(selected >= 0);
        buttons[3].setEnabled(selected >= 0 && selected == pages.size() - 1);
    }
}
