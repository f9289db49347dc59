package lordano.utils.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

 /**
  * This class allows to render different types of cells in the different ways.
  * <p>
  * Description: Rendrer for FilmStack table. Used for coloring cells with
  * different colors.
  */
 public class FilmstackTableCellRenderer
     extends JLabel
     implements TableCellRenderer
 {
   protected Border noFocusBorder;
   private Color unselectedForeground;
   private Color unselectedBackground;

   public FilmstackTableCellRenderer()
   {
     // The border is set on super so the saved focus border starts as this empty border.
     noFocusBorder = new EmptyBorder(1, 1, 1, 1);
     super.setBorder(noFocusBorder);
     setOpaque(true);
   }

   /**
    * The colours given here are kept as the unselected colours, so cell-by-cell changes must go
    * through super.
    */
   public void setForeground(Color c)
   {
     super.setForeground(c);
     unselectedForeground = c;
   }

   public void setBackground(Color c)
   {
     super.setBackground(c);
     unselectedBackground = c;
   }

   public void setBorder(Border b)
   {
     super.setBorder(b);
     noFocusBorder = b;
   }

   public void updateUI()
   {
     super.updateUI();
     setForeground(null);
     setBackground(null);
   }

   /**
    * Boolean values are delegated to a check box renderer; other values
    * are rendered as centered labels with alternating row colors.
    */
   public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean cellHasFocus, int row, int column)
   {

     // A new check box renderer is made for every Boolean cell rather than reusing one.
     if (value instanceof Boolean)
       return (new CheckBoxRenderer()).getTableCellRendererComponent(table,
           value,
           isSelected, cellHasFocus, row, column);

     Color back;
     if (isSelected)
     {
       super.setForeground(table.getSelectionForeground());
       back = table.getSelectionBackground();
     } else
     {
       super.setForeground(unselectedForeground != null ?
                           unselectedForeground :
                           table.getForeground());
       // Odd rows take the button background, giving alternating stripes; even rows use the saved
       // or table background.
       if (!UtilsLeo.even(row))
         back = Handler.instance().getButtonBackground();
       else
         back = unselectedBackground != null ?
               unselectedBackground :
               table.getBackground();

     }
     super.setBackground(back);

     if (cellHasFocus)
     {
       super.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
       if (table.isCellEditable(row, column))
       {
         super.setForeground(UIManager.getColor("Table.focusCellForeground"));
         super.setBackground(UIManager.getColor("Table.focusCellBackground"));
       }
     } else
     {
       super.setBorder(noFocusBorder);
     }

     setHorizontalAlignment(CENTER);
     if (value instanceof ImageIcon)
       setIcon( (ImageIcon) value);
     else
       setValue(value);

     // When the background matches an opaque table, the label becomes non-opaque so the table
     // paints it instead.
     Color bg = getBackground();
     boolean colorMatch = (bg != null) && bg.equals(table.getBackground())
         && table.isOpaque();
     setOpaque(!colorMatch);

     return this;
   }

   /**
    * Sets the <code>String</code> object for the cell being rendered to
    * <code>value</code>.
    * @param value   the string value for this cell; if value is
    * <code>null</code> it sets the text value to an empty string
    * @see JLabel#setText
    *
    */
   protected void setValue(Object value)
   {
     setText( (value == null) ? "" : value.toString());
     setIcon(null);
   }
 }
