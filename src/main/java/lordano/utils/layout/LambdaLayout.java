package lordano.utils.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Grid layout placed by constraint strings "x,y,w,h,pad,fill,ins":
 * x,y the column and row of the top left cell; w,h the columns and rows spanned (0 counts as 1);
 * pad pixels added to the component's preferred width and height; fill "w" (stretch across the
 * cells), "h" (down the cells), "wh" (both) or empty (preferred size, centred); ins empty pixels on
 * each side inside the cells. Missing fields take 1 span and 0 otherwise.
 * A column or row is as wide or high as its widest or highest single-cell component, unless fixed
 * with setColumnWidth or setRowHeight; makeRowsSameHeight gives rows the height of the highest.
 * Extra room goes in equal parts to the columns and rows holding a stretched component.
 * Components given only to addLayoutComponent (struts) take room without being shown.
 */
public class LambdaLayout implements LayoutManager2 {

    /**
     * One per registered component. w and h start at 1, so a cell added without a constraint
     * string spans a single column and row.
     */
    private static final class Cell {
        int x, y, w = 1, h = 1, pad, ins;
        boolean fillW, fillH;
    }

    /**
     * Insertion order matters: the second sizing pass meets spans in this order, and an
     * unconstrained component goes below every component added before it.
     */
    private final Map<Component, Cell> cells = new LinkedHashMap<Component, Cell>();
    private final Map<Integer, Integer> fixedWidths = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> fixedHeights = new HashMap<Integer, Integer>();
    /**
     * Null means no rows are equalized. The caller's array is held, not copied, so later changes
     * to it show at the next layout.
     */
    private int[] sameHeightRows;

    /**
     * Takes effect at the next layout; nothing here revalidates the container. A fixed index also
     * widens the grid to reach that column or row.
     */
    public void setColumnWidth(int column, int width) { fixedWidths.put(column, width); }

    public void setRowHeight(int row, int height) { fixedHeights.put(row, height); }

    public void makeRowsSameHeight(int[] rows) { sameHeightRows = rows; }

    /** An invisible component of the given size, to keep room in a cell. */
    public static JLabel createStrut(int width, int height) {
        JLabel strut = new JLabel();
        Dimension size = new Dimension(width, height);
        strut.setPreferredSize(size);
        strut.setMinimumSize(size);
        return strut;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        Cell c = new Cell();
        if (constraints instanceof String) {
            // Commas and dots both separate fields, so "1.2" reads like "1,2". The -1 limit keeps
            // trailing empty fields. A non-blank field that is not an integer throws
            // NumberFormatException.
            String[] f = ((String) constraints).split("[,.]", -1);
            c.x = num(f, 0, 0);
            c.y = num(f, 1, 0);
            c.w = Math.max(1, num(f, 2, 1));
            c.h = Math.max(1, num(f, 3, 1));
            c.pad = num(f, 4, 0);
            String fill = f.length > 5 ? f[5].trim() : "";
            c.fillW = fill.indexOf('w') >= 0;
            c.fillH = fill.indexOf('h') >= 0;
            c.ins = num(f, 6, 0);
        } else {
            // Puts the component in column 0 of the first row below every cell so far; e.g. cells
            // at rows 0-1 and at row 3 give row 4.
            for (Cell other : cells.values()) c.y = Math.max(c.y, other.y + other.h);
        }
        // Re-adding a component replaces its cell but keeps its old place in the map order.
        cells.put(comp, c);
    }

    private static int num(String[] f, int i, int dflt) {
        return i < f.length && f[i].trim().length() > 0 ? Integer.parseInt(f[i].trim()) : dflt;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) { addLayoutComponent(comp, name); }

    @Override
    public void removeLayoutComponent(Component comp) { cells.remove(comp); }

    /**
     * Struts are not children of parent, so they always take room. Children take room only while
     * visible.
     */
    private boolean counts(Component comp, Container parent) {
        return comp.getParent() != parent || comp.isVisible();
    }

    /** Column widths (axis 0) or row heights (axis 1) at preferred size. */
    private int[] sizes(Container parent, int axis) {
        int n = 0;
        for (Cell c : cells.values()) n = Math.max(n, axis == 0 ? c.x + c.w : c.y + c.h);
        Map<Integer, Integer> fixed = axis == 0 ? fixedWidths : fixedHeights;
        for (int k : fixed.keySet()) n = Math.max(n, k + 1);
        int[] s = new int[n];
        for (int pass = 1; pass <= 2; pass++) { // single cells first, then spans get what they lack
            for (Map.Entry<Component, Cell> e : cells.entrySet()) {
                Cell c = e.getValue();
                int start = axis == 0 ? c.x : c.y, span = axis == 0 ? c.w : c.h;
                if ((span == 1) != (pass == 1) || !counts(e.getKey(), parent)) continue;
                Dimension p = e.getKey().getPreferredSize();
                // e.g. preferred 80, pad 4 and ins 3 need 90.
                int need = (axis == 0 ? p.width : p.height) + c.pad + 2 * c.ins, have = 0;
                for (int i = start; i < start + span; i++) have += s[i];
                int lack = need - have;
                // The shortfall is split evenly, with the remainder on the first column; e.g. 7
                // over a span of 3 gives 3, 2, 2. Spans only widen columns, never narrow them.
                for (int i = start; lack > 0 && i < start + span; i++) s[i] += lack / span + (i == start ? lack % span : 0);
            }
        }
        // Fixed sizes override measured ones, even when they are smaller than a component needs.
        for (Map.Entry<Integer, Integer> e : fixed.entrySet()) s[e.getKey()] = e.getValue();
        // Runs after fixed sizes, so a fixed row can set the shared height or be raised to it.
        // Listed rows at or past n are ignored.
        if (axis == 1 && sameHeightRows != null) {
            int max = 0;
            for (int r : sameHeightRows) if (r < n) max = Math.max(max, s[r]);
            for (int r : sameHeightRows) if (r < n) s[r] = max;
        }
        return s;
    }

    private static int sum(int[] s) {
        int t = 0;
        for (int v : s) t += v;
        return t;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        return new Dimension(sum(sizes(parent, 0)) + in.left + in.right, sum(sizes(parent, 1)) + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

    @Override
    public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }

    /** Shares the room left over (or missing) among the stretched, not fixed columns or rows. */
    private void spread(int[] s, int room, int axis, Container parent) {
        boolean[] grow = new boolean[s.length];
        int count = 0;
        for (Map.Entry<Component, Cell> e : cells.entrySet()) {
            Cell c = e.getValue();
            if (!counts(e.getKey(), parent) || !(axis == 0 ? c.fillW : c.fillH)) continue;
            int start = axis == 0 ? c.x : c.y, span = axis == 0 ? c.w : c.h;
            for (int i = start; i < start + span; i++) grow[i] = true;
        }
        Map<Integer, Integer> fixed = axis == 0 ? fixedWidths : fixedHeights;
        for (int i = 0; i < s.length; i++) if (grow[i] &= !fixed.containsKey(i)) count++;
        // Negative when the container is smaller than preferred; stretched rows then shrink, each
        // no lower than 0.
        int extra = room - sum(s);
        // e.g. extra 10 over 3 gives 4, 3, 3, and -10 gives -4, -3, -3. With nothing stretched,
        // the leftover room stays empty past the last column or row.
        for (int i = 0, k = 0; count > 0 && i < s.length; i++)
            if (grow[i]) s[i] = Math.max(0, s[i] + extra / count + (k++ == 0 ? extra % count : 0));
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int[] w = sizes(parent, 0), h = sizes(parent, 1);
        spread(w, parent.getWidth() - in.left - in.right, 0, parent);
        spread(h, parent.getHeight() - in.top - in.bottom, 1, parent);
        // Only children are placed. Struts never get bounds, yet they have taken room in sizes.
        for (Component comp : parent.getComponents()) {
            Cell c = cells.get(comp);
            if (c == null || !comp.isVisible()) continue;
            int x = in.left, y = in.top, cw = 0, ch = 0;
            for (int i = 0; i < c.x; i++) x += w[i];
            for (int i = 0; i < c.y; i++) y += h[i];
            for (int i = c.x; i < c.x + c.w; i++) cw += w[i];
            for (int i = c.y; i < c.y + c.h; i++) ch += h[i];
            cw = Math.max(0, cw - 2 * c.ins);
            ch = Math.max(0, ch - 2 * c.ins);
            Dimension p = comp.getPreferredSize();
            // e.g. a cell 100 wide, preferred width 60 and pad 4 give a box 64 wide, set 18 in
            // from the left.
            int bw = c.fillW ? cw : Math.min(cw, p.width + c.pad), bh = c.fillH ? ch : Math.min(ch, p.height + c.pad);
            comp.setBounds(x + c.ins + (cw - bw) / 2, y + c.ins + (ch - bh) / 2, bw, bh);
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) { return 0.5f; }

    @Override
    public float getLayoutAlignmentY(Container target) { return 0.5f; }

    /**
     * Sizes are recomputed on every call, so there is no cache to clear.
     */
    @Override
    public void invalidateLayout(Container target) { }
}
