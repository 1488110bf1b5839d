/*
 * Moves each defect's single assignee into a separate link table and regroups folders by category,
 * as one step of the database upgrade. apply runs a fixed sequence of SQL statements from the
 * constants below through the query engine, stopping at the first negative result and returning
 * it. It then walks the categories and, under each of the roots 3, 4 and 7, gathers that
 * category's folders into a new folder named after it. The link table is created and filled before
 * the old column and its foreign key are dropped, so no assignment is lost.
 */
package com.zenrano.xstudio.patch;

import acme.AppSettings;
import acme.ImportTask;
import acme.ServiceLocator;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CPatch_27_28 implements
    ImportTask, DbPatch
{
    /**
     * Takes no thread; the patch keeps no state and ignores the argument.
     */
    @Override
    public void setThread(CThread thread) {}

    /**
     * A negative result from any SQL step is returned at once, and the earlier steps stay applied
     * because nothing here reverts them.
     */
    @Override
    public int apply()
    {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "applying DB patch 27-28...");
        
        int counter;
            
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- creating the table table_defect_assigned_to...");
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)2, _27_28_CREATE_DEFECT_ASSIGNEDTO, null);
        if (counter < 0) {
            return counter;
        }
        
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", 
            "- inserting data in table table_defect_assigned_to...");
        // One row is copied per defect that has an assignee; a defect with a null assigned_to
        // gets no row, as the column is NOT NULL.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)2, _27_28_INSERT_ASSIGNED_TO, null);
        if (counter < 0) {
            return counter;
        }
        
        // The foreign key on assigned_to is removed first so that the following drop of the column
        // is not blocked by the constraint.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)3, _27_28_DROP_FOREIGNKEY_ASSIGNED_TO, null);
        if (counter < 0) {
            return counter;
        }
        
        // Runs only after the copy step succeeded, so the assignee values already live in the link
        // table when the column goes.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)3, _27_28_DROP_FIELD_ASSIGNED_TO, null);
        if (counter < 0) {
            return counter;
        }
        
        // The row count of this DELETE becomes the method's final return value; zero rows deleted
        // still counts as success.
        counter = ServiceLocator.getQueryEngine().executeUpdate((short)4, _27_28_DROP_DEPRECATED_CATEGORY_STATISTICS, null);
        if (counter < 0) {
            return counter;
        }
        
        // create folders with names like the categories
        // extract all categories
        HashMap categories = ServiceLocator.getTreeManager().loadMap((short)1001, "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        // The map is keyed by category id, and each value is cast to CNameDescriptor, whose name
        // supplies the label of the generated folder.
        Integer categoryKey;
        int category_id;
        String category_name;
        CNameDescriptor categoryDesc;
        
        for (Iterator<Integer> iter = categories.keySet().iterator(); iter.hasNext();) {
            categoryKey = iter.next();
            categoryDesc = (CNameDescriptor)categories.get(categoryKey);
            category_id = categoryKey;
            category_name = categoryDesc.name;
            
            // only categories with an id above 1
            if (category_id > 1) {
                
                // root folder 3
                HashMap folders3 = ServiceLocator.getTreeManager().loadMap((short)1002, "SELECT category_id, folder_id FROM table_folder WHERE folder_id_2=#root_folder_id# AND category_id=#category_id#".replaceFirst("#root_folder_id#", "3").replaceFirst("#category_id#", category_id+""));
                // A grouping folder is created only when at least one folder of this category sits
                // directly under root 3; otherwise nothing is added under that root.
                if (folders3.size() > 0) {
                
                    // create a folder named after the category
                    int folderId = ServiceLocator.getInserter().insertFolder("["+category_name+"]", "3", "[Automatically generated from category]");
                    // move each returned id into the newly created folder
                    CIdArrayDescriptor folderDesc = (CIdArrayDescriptor)folders3.get(category_id);
                    // The map holds one entry for this category, whose idArray lists its folder
                    // ids. For example, category 5 named Net with folders 12 and 15 under root 3
                    // gets a new folder "[Net]", say id 40, then moveFolder("12","40") and
                    // moveFolder("15","40").
                    ArrayList idArray = folderDesc.idArray;
                    for (int i=0; i<idArray.size(); i++) {
                        int id = ((Integer)idArray.get(i)).intValue();
                        ServiceLocator.getUpdater().moveFolder(""+id, ""+folderId);
                    }
                }

                // root folder 4
                HashMap folders4 = ServiceLocator.getTreeManager().loadMap((short)1002, "SELECT category_id, folder_id FROM table_folder WHERE folder_id_2=#root_folder_id# AND category_id=#category_id#".replaceFirst("#root_folder_id#", "4").replaceFirst("#category_id#", category_id+""));
                // Same steps as for root 3, repeated for root 4, so one category can get up to
                // three generated folders, one per root.
                if (folders4.size() > 0) {
                
                    // create a folder named after the category
                    int folderId = ServiceLocator.getInserter().insertFolder("["+category_name+"]", "4", "[Automatically generated from category]");
                    // move each returned id into the newly created folder
                    CIdArrayDescriptor folderDesc = (CIdArrayDescriptor)folders4.get(category_id);
                    ArrayList idArray = folderDesc.idArray;
                    for (int i=0; i<idArray.size(); i++) {
                        int id = ((Integer)idArray.get(i)).intValue();
                        ServiceLocator.getUpdater().moveFolder(""+id, ""+folderId);
                    }
                }

                // root folder 7
                HashMap folders7 = ServiceLocator.getTreeManager().loadMap((short)1002, "SELECT category_id, folder_id FROM table_folder WHERE folder_id_2=#root_folder_id# AND category_id=#category_id#".replaceFirst("#root_folder_id#", "7").replaceFirst("#category_id#", category_id+""));
                // Same steps again for root 7.
                if (folders7.size() > 0) {
                
                    // create a folder named after the category
                    int folderId = ServiceLocator.getInserter().insertFolder("["+category_name+"]", "7", "[Automatically generated from category]");
                    // move each returned id into the newly created folder
                    CIdArrayDescriptor folderDesc = (CIdArrayDescriptor)folders7.get(category_id);
                    ArrayList idArray = folderDesc.idArray;
                    for (int i=0; i<idArray.size(); i++) {
                        int id = ((Integer)idArray.get(i)).intValue();
                        ServiceLocator.getUpdater().moveFolder(""+id, ""+folderId);
                    }
                }
            }
        }

        // counter still holds the DELETE's row count here, never negative, since each failure
        // returned earlier and the folder work never assigns it.
        return counter;
    }

    
    /**
     * The link table allows several assignees per defect. The unique key rejects the same pair
     * twice, and deleting a defect or a user removes its rows through the cascades.
     */
    public static final String _27_28_CREATE_DEFECT_ASSIGNEDTO =
        "CREATE TABLE table_defect_integrated_assigned_to (" +
        "   defect_id INTEGER UNSIGNED NOT NULL," +
        "   assigned_to INTEGER UNSIGNED NOT NULL," +
        "   UNIQUE KEY(defect_id, assigned_to)," +
        "   INDEX defect_assigned_to_FKIndex1(defect_id)," +
        "   FOREIGN KEY(defect_id)" +
        "     REFERENCES table_defect_integrated(defect_id)" +
        "       ON DELETE CASCADE" +
        "       ON UPDATE NO ACTION," +
        "   INDEX defect_assigned_to_FKIndex2(assigned_to)," +
        "   FOREIGN KEY(assigned_to)" +
        "     REFERENCES table_user(user_id)" +
        "       ON DELETE CASCADE" +
        "       ON UPDATE NO ACTION" +
        " ) ENGINE=InnoDB;";

    public static final String _27_28_INSERT_ASSIGNED_TO =
        "INSERT INTO table_defect_integrated_assigned_to (defect_id, assigned_to) " +
        "SELECT defect_id, assigned_to FROM table_defect_integrated WHERE assigned_to IS NOT NULL;";
    
    /**
     * The constraint is named as the database generated it on table_defect_integrated, so the
     * statement fails if no constraint has that name.
     */
    public static final String _27_28_DROP_FOREIGNKEY_ASSIGNED_TO =
        "ALTER TABLE table_defect_integrated DROP FOREIGN KEY table_defect_integrated_ibfk_3;";

    public static final String _27_28_DROP_FIELD_ASSIGNED_TO =
        "ALTER TABLE table_defect_integrated DROP assigned_to;";
    
    /**
     * Removes only the statistics rows that match both type codes.
     */
    public static final String _27_28_DROP_DEPRECATED_CATEGORY_STATISTICS =
        "DELETE FROM table_defect_stat WHERE container_type=2 AND database_type=1;";
}
