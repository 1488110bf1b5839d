/*
 * Exposes a snapshot of the JVM system properties as a two-column table of names and values,
 * sorted by PropertyEntry's ordering. The rows are read only once, in the constructor, so later
 * changes to the properties do not show. Column indexes other than 0 and 1 give null.
 */
package acme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SystemPropertiesModel extends AbstractTableModel {

  protected List rows = new ArrayList();

  public SystemPropertiesModel() {
    Iterator it = System.getProperties().keySet().iterator();
    String key;
    String value;
    PropertyEntry entry;
    while (it.hasNext()) {
      // The cast assumes every key is a String. A key of another type would throw
      // ClassCastException.
      key = (String)it.next();
      value = System.getProperty(key);
      entry = new PropertyEntry(key, value);
      rows.add(entry);
    }
    Collections.sort(rows);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int column) {
    if(column == 0) {
      return AppSettings.localization.getTerm("label.System_Properties");
    }
    else if(column == 1) {
      return AppSettings.localization.getTerm("label.Value");
    }
    else {
      return null;
    }
  }

  public Object getValueAt(int row, int column) {
    PropertyEntry entry = (PropertyEntry)rows.get(row);
    if(column == 0) {
      return entry.getKey();
    }
    else if(column == 1) {
      return entry.getValue();
    }
    else {
      return null;
    }
  }
}
