/*
 * Writes a spreadsheet listing each material in the materials database. Each row holds the item
 * name, its wavelength range and, when it is not blank, its comment. Item names come from
 * DbManager and each material is then loaded on its own. A failed load leaves a row with just the
 * name. main configures logging and look and feel, loads a user profile, asks for a target file
 * and runs the export on it, printing any exception.
 */
package lordano.utils;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.utils.config.ConfigurationManager;

public class LibraryListExporter
{
    public static void exportMaterialLibraryList(File file) throws IOException {
        WritableWorkbook wb = null;
        WritableSheet sheet = null;


        wb = Workbook.createWorkbook(file);

        sheet = wb.createSheet("Materials Database", 0);

        // Row 0 stays empty and the header goes in row 1. row is incremented before each item, so
        // materials start at row 2.
        int row = 1;
        try {
            String tmp = "Material Name";
            sheet.addCell(new Label(0, row, tmp));
            tmp = "Wavelength range[nm]";
            sheet.addCell(new Label(1, row, tmp));
            tmp = "Comment";
            sheet.addCell(new Label(2, row, tmp));

            Material material = null;
            // A null filter asks for the names of all items of the Material type.
            String itemArray[] = DbManager.instance().getItems(Material.class.getSimpleName(), null); // load all
            if (itemArray != null && itemArray.length > 0) {
            	System.out.println("Total material: " + itemArray.length);
            	for (int i = 0; i < itemArray.length; i++) {
                    String itemName = itemArray[i];
                    // Names ending in "cos" are skipped before row is incremented, so no empty
                    // rows are left for them.
                    if (itemName.endsWith("cos"))	// do not process the materials with "cos" extension
                    	continue;

                    if(itemName.equals("SiON_ema.em2")) {
                    	System.out.println();
                    }

                    System.out.println("Material = " + itemName);
                    row++;
                    sheet.addCell(new Label(0, row, itemName));

                    material = null;
                    try {
                        material = (Material) DbManager.instance().getItem(Material.class.getSimpleName(), itemName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Column 1 joins the minimum and maximum display values with " - ". Column 2
                    // is filled only for a non-blank comment, so a blank comment leaves that cell
                    // empty.
                    if (material != null) {
                        String range = material.getMinWavelength().getDisplayValue(1) + " - " + material.getMaxWavelength().getDisplayValue(1);
                        System.out.print(": range: " + range);
                        sheet.addCell(new Label(1, row, range));
                        String comment = material.getComment();
                        if (StringUtils.isNotBlank(comment)) {
                        	System.out.print(":" + comment);
                            sheet.addCell(new Label(2, row, comment));
                        }
                        System.out.println();
                    }
                }
                // The workbook is written and closed only when at least one item name came back.
                // With no items, nothing is written.
                wb.write();
                wb.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void main(String[] args){
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();


        //load user profile 1st
        ConfigurationManager.instance().loadUserProfile("Admin_hw");

        File file = null;
        file = Handler.instance().saveFile(Constants.USER_DIR, "Materials Library List", "MaterialsList.xls");
        // A null file skips the export entirely.
        if(file != null){
            try {
                exportMaterialLibraryList(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
