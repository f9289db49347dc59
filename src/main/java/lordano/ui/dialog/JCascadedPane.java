/*
 * Provides the header bar of a collapsible section: a left-aligned radio button showing the title,
 * with glue filling the rest, plus a reference to the content component it controls. The content
 * is not added to this panel; JPanelGroup places it below the header, toggles its visibility and
 * keeps isSelected in step with the radio button.
 */
package lordano.ui.dialog;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public
class JCascadedPane extends JPanel {

    protected final JComponent childComponent;
    protected JRadioButton radioButton;
    /**
     * Maintained by JPanelGroup's item listeners, not by this class; it stays false until the
     * owning group reacts to a selection.
     */
    protected boolean isSelected;

    public JCascadedPane(final String title, final JComponent childComponent) {

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        radioButton = new JRadioButton();

        radioButton.setText(title);
        radioButton.setFocusPainted(false);

        add(radioButton);
        add(Box.createHorizontalGlue());

        isSelected = false;

        setAlignmentX(JComponent.LEFT_ALIGNMENT);
        setBorder(BorderFactory.createRaisedBevelBorder());

        this.childComponent = childComponent;
        this.childComponent.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    }

    public void setTitle(final String s) {

        radioButton.setText(s);
    }

    public String getTitle() {

        return radioButton.getText();
    }

    public void setTitleColor(Color c) {
        radioButton.setForeground(c);
    }

    public Color getTitleColor() {
        return radioButton.getForeground();
    }

    /**
     * Colours the radio button as well, so the whole header shows one uniform background.
     */
    public void setBackgroundColor(Color c) {
        radioButton.setBackground(c);
        this.setBackground(c);
    }

    public Color getBackgroundColor() {
        return this.getBackground();
    }

    public JComponent getChildComponent() {

        return childComponent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setToolTipText(final String s) {

        radioButton.setToolTipText(s);
    }

    @Override
    public String getToolTipText() {

        return radioButton.getToolTipText();
    }

    /**
     * Only ticks the radio button; showing the content and updating isSelected happen in the item
     * listener JPanelGroup attached.
     */
    public void setSelected() {
        radioButton.setSelected(true);
    }
}
