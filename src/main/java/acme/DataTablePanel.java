/*
 * Shows an array of row objects in a Swing JTable backed by an ObjectTableModel, with a localized
 * item count under it, all inside one container that getPanel hands out. The constructor wires
 * renderers and editors by column class, sets widths and row height, picks the resize mode and
 * builds the label; fireChanged later rewrites the label when the model's row count moves. The
 * collector and selection methods read cells through JTable.getValueAt, so they walk rows and
 * columns in view order, and several depend on the type, checkbox, level and index column fields
 * set by the full constructor. exportToExcel instead reads the model directly and writes a jxl
 * workbook.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CMutableLong;
import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.type.CTime;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.AutomatedRunLabel;
import com.zenrano.xstudio.gui.GridTypeLabel;
import com.zenrano.xstudio.gui.ReadyStatusLabel;
import com.zenrano.xstudio.gui.ResultIconLabel;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Panel that shows rows of objects in a table, with an item count below it
 */

public class DataTablePanel implements ImportTask{

    private final ResultsTabsPanel context;
    /**
     * Vertical box holding the scrolling table above the item count row; getPanel returns it so
     * callers can embed the whole unit.
     */
    private final JPanel container;
    private JLabel itemCountLabel;
    // the row count the item count label shows
    int rows;
    /**
     * Pixel height of every row, applied once in the constructor through setRowHeight.
     */
    public final int rowHeight;
    final JTable table;
    private final JTableHeader tableHeader;
    /**
     * Holds the ColumnSpec array and row data; exportToExcel reads it directly, while the other
     * readers go through the table view.
     */
    final ObjectTableModel model;
    
    /**
     * Sorter bound to the model; once it is installed, row indices passed to table.getValueAt are
     * view indices, which differ from model rows after the user sorts.
     */
    private final TableRowSorter rowSorter;
    
    /**
     * Column specs whose positive widths applyColumnWidths copies onto the column model, matched
     * by position.
     */
    private final ColumnSpec[] columns;
    
    /**
     * View column indices of the special columns; the short constructor sets all of them to -1, so
     * methods that read them need a table built with the full constructor.
     */
    int typeColumn;
    int selectColumn; // checkbox column
    int nameColumn;
    int valueColumn;
    int groupColumn;
    int levelColumn;
    int indexColumn;
    
    /**
     * Column layout lists set only by setDataLists and null until it runs.
     */
    Vector columnMinimumSizes;
    Vector columnPreferredSizes;
    Vector columnMaximumSizes;
    Vector columnModelIndexes;
    Vector columnNames;
    private Vector visibleRowsNum;
    private Vector totalRowsNum;

    /**
     * Defaults: row height 17 scaled by AppSettings.scaleX and truncated, e.g. scale 1.5 gives
     * 25.5 then 25; every special column -1; sorter flag true.
     */
    public DataTablePanel(ResultsTabsPanel context, ColumnSpec columns[], Object data[][]) {
        this(context, columns, data, 
        		(int)(AppSettings.scaleX*17), (short)-1, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1, true);
    }

        /**
         * Builds model, sorter, table, renderers, editors, widths, listener and label in that
         * order; applyColumnWidths and the model listener need the table and its column model, so
         * they must follow new JTable.
         */
        public DataTablePanel(ResultsTabsPanel context, ColumnSpec columns[], Object data[][], int rowHeight,  short typeColumn, short selectColumn, short nameColumn, short valueColumn, short groupColumn, short levelColumn, short indexColumn, boolean useRowSorter) {
                this.rowHeight = rowHeight;
                this.context = context;
                this.columns = columns;
                this.typeColumn = typeColumn;
                this.selectColumn = selectColumn;
                this.nameColumn = nameColumn;
                this.valueColumn = valueColumn;
                this.groupColumn = groupColumn;
                this.levelColumn = levelColumn;
                this.indexColumn = indexColumn;

                // selectColumn is passed to the model as well as kept in the field.
                model = new ObjectTableModel(columns, data, selectColumn);
                this.rowSorter= new TableRowSorter(model);
                table = new JTable(model);
                // setRowSorter runs right after, so rowSorter is the sorter in place whatever the
                // flag is; the flag only makes JTable create a fresh sorter if the model is
                // replaced later.
                table.setAutoCreateRowSorter(useRowSorter);
                table.setRowSorter(rowSorter);
                // Makes the table stop an open cell edit when focus leaves it, so a value typed
                // before clicking elsewhere is not left sitting in the editor.
                table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

                tableHeader = table.getTableHeader();
                
                // One handler instance serves both click and motion events.
                TableMouseHandler myMouseHandler = new TableMouseHandler(this);
                table.addMouseListener(myMouseHandler);
                table.addMouseMotionListener(myMouseHandler);
                MultiLineCellRenderer stringRenderer = new MultiLineCellRenderer(this);
                IntegerCellRenderer multipleTypeRenderer = new IntegerCellRenderer(this);
                BooleanCellRenderer booleanCellRenderer = new BooleanCellRenderer(this);
                ImageIconCellRenderer imageIconCellRenderer = new ImageIconCellRenderer(this);
                LabelCellRenderer2 labelCellRenderer = new LabelCellRenderer2(this);
                ColorCellRenderer colorCellRenderer = new ColorCellRenderer(this);
                HtmlCellRenderer htmlDocumentCellRenderer = new HtmlCellRenderer(this);
                ProgressCellRenderer progressCellRenderer = new ProgressCellRenderer(this);
                DurationCellRenderer2 durationCellRenderer = new DurationCellRenderer2(this);
                ResultNumberCellRenderer resultNumberCellRenderer = new ResultNumberCellRenderer(this);
                PercentageCellRenderer percentageCellRenderer = new PercentageCellRenderer(this);
                MutableLongRenderer mutableLongCellRenderer = new MutableLongRenderer(this);
                TypeCellRenderer typeCellRenderer = new TypeCellRenderer(this);
                TypedCellRenderer2 typedCellRenderer = new TypedCellRenderer2(this);
                // TypeCellRenderer is created three times, so each of its three column classes
                // gets its own renderer object.
                TypeCellRenderer customFieldTypeCellRenderer = new TypeCellRenderer(this);
                ValueCellRenderer valueCellRenderer = new ValueCellRenderer(this);
                TypeCellRenderer paramTypeCellRenderer = new TypeCellRenderer(this);
                TypedCellRenderer typedCellRenderer2 = new TypedCellRenderer(this);
                AnchorCellRenderer2 anchorCellRenderer2 = new AnchorCellRenderer2(this);
                AnchorCellRenderer anchorCellRenderer = new AnchorCellRenderer(this);
                ProgressBarRenderer progressBarCellRenderer = new ProgressBarRenderer(this);

                // JTable chooses a renderer from the model's column class, walking up superclasses
                // when a class has no entry, so a class not registered here falls back to JTable's
                // built-in defaults.
                table.setDefaultRenderer(String.class, stringRenderer);
                table.setDefaultRenderer(Integer.class, multipleTypeRenderer); 
                table.setDefaultRenderer(Boolean.class, booleanCellRenderer); 
                table.setDefaultRenderer(ImageIcon.class, imageIconCellRenderer); 
                table.setDefaultRenderer(JLabel.class, labelCellRenderer); 
                table.setDefaultRenderer(Color.class, colorCellRenderer);
                table.setDefaultRenderer(HtmlDocument.class, htmlDocumentCellRenderer); 
                table.setDefaultRenderer(ProgressCounter.class, progressCellRenderer);
                table.setDefaultRenderer(CTime.class, durationCellRenderer);
                table.setDefaultRenderer(CResultNumber.class, resultNumberCellRenderer);
                table.setDefaultRenderer(CPercentageNumber.class, percentageCellRenderer);
                table.setDefaultRenderer(CMutableLong.class, mutableLongCellRenderer);
                table.setDefaultRenderer(AttributeType.class, typeCellRenderer);
                table.setDefaultRenderer(AttributeTypedValue.class, typedCellRenderer);
                table.setDefaultRenderer(CustomFieldType.class, customFieldTypeCellRenderer); 
                table.setDefaultRenderer(AttributeValue.class, valueCellRenderer);
                table.setDefaultRenderer(ParamType.class, paramTypeCellRenderer);
                table.setDefaultRenderer(ParamTypedValue.class, typedCellRenderer2);
                table.setDefaultRenderer(LinkHolder.class, anchorCellRenderer2);
                table.setDefaultRenderer(LinkLabel.class, anchorCellRenderer);
                table.setDefaultRenderer(CResultsStats.class, progressBarCellRenderer);
                
                
    // The same text field is the editor component for both String and Integer columns.
    JTextField textField = new JTextField();
    table.setDefaultEditor(String.class,new DefaultCellEditor(textField));
    table.setDefaultEditor(Integer.class,new DefaultCellEditor(textField));
    table.setDefaultEditor(Boolean.class,new BooleanCellEditor(this));
    table.setDefaultEditor(AttributeTypedValue.class,new AttributeTypedValueCellEditor(this));
    table.setDefaultEditor(ParamTypedValue.class,new ParamTypeCellEditor(this, true));

                // Widths are applied after the column model exists, and before the auto-resize
                // mode is chosen.
                table.setGridColor(IConstantsStyle.COLOR_TABLE_GRID_FG);
                applyColumnWidths();
                setRowHeight(this.rowHeight);
                TableChangeListener myTableChangeListener = new TableChangeListener(this);
                // The listener is added to the model, so it hears data changes whether or not the
                // view is sorted.
                table.getModel().addTableModelListener(myTableChangeListener);

                //forces JScrollPane to calculate viewport to preferred size; table scrolling will occur if too many columns exist
                table.setPreferredScrollableViewportSize(table.getPreferredSize());
                // Horizontal scrolling is enabled only when the config allows it and the ZENRANO_ALM
                // plugin entry is present; otherwise columns are squeezed to fit.
                if ((AppSettings.applicationConfigBackup != null)&&(AppSettings.applicationConfigBackup.isHorizontallyScrollableTablesEnabled())&&(AppSettings.pluginVersions != null)&&(AppSettings.pluginVersions.get("ZENRANO_ALM") != null)) {
                	// Columns keep their own widths and the scroll pane shows a horizontal bar
                	// when they exceed the view.
                	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                    
                } else {
                	// Columns shrink or grow together so they always fill the viewport width.
                	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                }


                // Count 0 uses the no-item term, 1 the single-item term, and any other count is
                // prefixed, e.g. 12 rows give "12 " plus the items term; fireChanged repeats these
                // three cases.
                if (model.getRowCount() <= 0) {
                        itemCountLabel = new JLabel(AppSettings.localization.getTerm("label.no_item"));
                } else if (model.getRowCount() == 1) {
                        itemCountLabel = new JLabel(AppSettings.localization.getTerm("label.one_item"));
                } else {
                        itemCountLabel = new JLabel(model.getRowCount() + " " + AppSettings.localization.getTerm("label.items"));
                }

                // Set together with the label so the stored count and the text agree from the
                // start.
                rows = model.getRowCount();
                itemCountLabel.setFont(AppSettings.verySmallPlainFont);
                itemCountLabel.setForeground(IConstantsStyle.COLOR_TABLE_NBITEM_FG);

                JPanel infoPanel = new JPanel();
                infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.LINE_AXIS));
                infoPanel.add(itemCountLabel);
                // Glue takes the spare width so the count label stays at the left edge.
                infoPanel.add(Box.createHorizontalGlue());
                infoPanel.setOpaque(false);

                container = new JPanel();
                container.setOpaque(false);
                container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
                container.setBorder(BorderFactory.createEmptyBorder());
                
                // Transparent scroll pane and viewport let the container's background show around
                // and below the rows.
                JScrollPane scrollPane = new JScrollPane(table);
                scrollPane.setBorder(BorderFactory.createEmptyBorder());
                scrollPane.setOpaque(false);
                scrollPane.getViewport().setOpaque(false);
                container.add(scrollPane);
                container.add(infoPanel);
        }//constructor

        /**
         * Applies one height to every row; changing it after construction does not update the
         * rowHeight field.
         */
        final void setRowHeight(int rowHeight) {
                table.setRowHeight(rowHeight);
        }
        
        /**
         * Writes one sheet whose first row holds the column titles and whose following rows hold
         * the cell texts; folder failure shows a dialog, while workbook and cell failures are
         * printed and skipped.
         */
        public void exportToExcel(File destinationFile, String sheetName) {
        	// Titles and cells come from the model's ColumnSpec array and getVisibleData rather
        	// than the JTable view, so sheet column j pairs header j with cell j of the model
        	// order.
        	ColumnSpec index[] = model.getColumns();
            Object content[][] = model.getVisibleData();

            int columnCount = index.length;
            int rowCount = content.length;

            //creates parent folders if necessary
            File parentFolder = destinationFile.getParentFile();
            // When the folder cannot be made, a dialog names its path and the method returns
            // before any file is created.
            boolean parentFolderOK = CFileUtils.mkDir(parentFolder);
            if (!parentFolderOK) {
                CUtils.showErrorMessage(AppSettings.rootFrame, AppSettings.localization.getTerm("error.title.Missing_folder"), 
                		AppSettings.localization.getTerm("error.content._Missing_folder", parentFolder.getAbsolutePath()), 
                		0);
            	return;
            }
            
        	WritableWorkbook workBook = null;
            try {
				// If creation throws, workBook stays null and both later blocks are skipped, so
				// nothing is written and no dialog appears.
				workBook = Workbook.createWorkbook(destinationFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
            if (workBook != null) {
                // The sheet is placed at position 0, the first tab of the workbook.
                WritableSheet sheet = workBook.createSheet(sheetName, 0);
            	
            	WritableFont boldWritableFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD, false);
                WritableCellFormat headerCellFormat = new WritableCellFormat(boldWritableFont);
                //loop through headers
                for (int j = 0; j < columnCount; j++) {
                	Label cell = new Label(j, 0, index[j].getTitle(), headerCellFormat);
                	try {
						// A failed cell is printed and left empty; the loop goes on with the next
						// column.
						sheet.addCell(cell);
					} catch (RowsExceededException e) {
						e.printStackTrace();
					} catch (WriteException e) {
						e.printStackTrace();
					}
                } 

                WritableFont generalWritableFont = new WritableFont(WritableFont.TAHOMA, 10);
                WritableCellFormat generalCellFormat = new WritableCellFormat(generalWritableFont);
                
                // Data row i goes to sheet row i + 1 below the header, e.g. the first data row
                // lands on row 1.
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // toString is called before the type checks; a null cell is written as an
                        // empty string.
                        String value2 = (content[i][j] == null) ? "" : content[i][j].toString();
                        // Label-like cells export their text, status, state or user-facing result
                        // string instead of toString, and Color cells export an empty string.
                        if (content[i][j] instanceof LinkHolder) {
                            value2 = ((LinkHolder)content[i][j]).getText();
                        } else if (content[i][j] instanceof ReadyStatusLabel) {
                        	value2 = "" + ((ReadyStatusLabel)content[i][j]).getStatus();
                        } else if (content[i][j] instanceof AutomatedRunLabel) {
                        	value2 = "" + ((AutomatedRunLabel)content[i][j]).getState();
                        } else if (content[i][j] instanceof ResultIconLabel) {
                        	value2 = CUtils.resultToUserString(((ResultIconLabel)content[i][j]).getResultState());
                        } else if (content[i][j] instanceof Color) {
                        	value2 = "";
                        }
                        // Longer texts keep their first 32767 characters and get "(...)" appended.
                        int maxCellContentSize = 32767;
                        if (value2.length() > maxCellContentSize) {
                        	value2 = value2.substring(0,maxCellContentSize) + "(...)";
                        }
                        Label cell2 = new Label(j, i + 1, value2, generalCellFormat);
                    	try {
    						sheet.addCell(cell2);
    					} catch (RowsExceededException e) {
    						e.printStackTrace();
    					} catch (WriteException e) {
    						e.printStackTrace();
    					}
                    }
                }
            }
            
            if (workBook != null) {
            try {
            	// write stores the added cells into the file, then close releases it; both
            	// failures are only printed.
            	workBook.write();
                workBook.close();
            } catch (WriteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            }
        }
        
        /**
         * Maps the key column to the value column for rows whose type equals types and whose
         * checkbox is ticked; key cells must be Integer, select cells Boolean, and Hashtable
         * refuses null keys or values. A later row with the same key overwrites the earlier one.
         */
        public Hashtable getCheckedValuesByType(short types, short keyColumn, short valueColumn) {
        	Hashtable table2 = new Hashtable();
        	for (int i =0; i < table.getRowCount(); i++) {
        		if (((IType)table.getValueAt(i, typeColumn)).getType() == types) {
            		boolean selected = (Boolean)table.getValueAt(i, selectColumn);
            		if (selected) {
            			Integer importElementId = (Integer)table.getValueAt(i, keyColumn);
                		if (table.getValueAt(i, valueColumn) instanceof ITypeValue) { 
                			ITypeValue parameterValue = (ITypeValue)(table.getValueAt(i, valueColumn));
                			// For type 3 an empty value is changed to "0" through setValue on the
                			// cell's value object before it is read.
                			if ((types == 3) && (parameterValue.getValue().equals(""))) {
                				parameterValue.setValue("0");
                			}
                    		table2.put(importElementId, parameterValue.getValue());
                		} else {
                    		table2.put(importElementId, (String)table.getValueAt(i, valueColumn));
                		}
            		}
        		}
        	}
        	return table2;        	
        }

        /**
         * Maps String keys to values for every ticked row regardless of type; ITypeValue cells
         * give getValue, others must be String.
         */
        public Hashtable getCheckedValues(short keyColumn, short valueColmn) {
        	Hashtable table2 = new Hashtable();
        	for (int i =0; i < table.getRowCount(); i++) {
        		boolean selected = (Boolean)table.getValueAt(i, selectColumn);
        		if (selected) {
        			String importAttributeKey = (String)table.getValueAt(i, keyColumn);
            		if (table.getValueAt(i, valueColmn) instanceof ITypeValue) {
                		table2.put(importAttributeKey, ((ITypeValue)(table.getValueAt(i, valueColmn))).getValue());
            		} else {
                		table2.put(importAttributeKey, (String)table.getValueAt(i, valueColmn));
            		}
        		}
        	}
        	return table2;        	
        }
        
        /**
         * Builds the same String-keyed map as getCheckedValues, reading the same columns with the
         * same ticked-row test.
         */
        public Hashtable getCheckedStringValues(short keyColumn, short valueColmn) {
        	Hashtable table2 = new Hashtable();
        	for (int i =0; i < table.getRowCount(); i++) {
        		boolean selected = (Boolean)table.getValueAt(i, selectColumn);
        		if (selected) {
        			String importAttributeKey = (String)table.getValueAt(i, keyColumn);
            		if (table.getValueAt(i, valueColmn) instanceof ITypeValue) { 
                		table2.put(importAttributeKey, ((ITypeValue)(table.getValueAt(i, valueColmn))).getValue());
            		} else {
                		table2.put(importAttributeKey, (String)table.getValueAt(i, valueColmn));
            		}
        		}
        	}
        	return table2;        	
        }

        /**
         * Groups values of rows of one type, ticked or not, into a table per key, e.g. rows
         * (7,0,"a"), (7,1,"b"), (9,0,"c") give {7:{0:"a",1:"b"}, 9:{0:"c"}}; the value column must
         * hold ITypeValue.
         */
        public Hashtable getNestedValuesByType(short types, short key, short key2, short column) {
        	Hashtable table2 = new Hashtable();
        	for (int i =0; i < table.getRowCount(); i++) {
        		if (((IType)table.getValueAt(i, typeColumn)).getType() == types) {
        			Integer importAttributeKey = (Integer)table.getValueAt(i, key);
        			Integer parameterIndex = (Integer)table.getValueAt(i, key2);
        			ITypeValue parameterValue = (ITypeValue)(table.getValueAt(i, column));
        			if ((types == 3)&&(parameterValue.getValue().equals(""))){
        				parameterValue.setValue("0");
        			}
        			// An existing inner table gets the entry; otherwise a new one is made for this
        			// key, so a repeated parameter index overwrites.
        			if (table2.get(importAttributeKey) != null) {
            			((Hashtable)table2.get(importAttributeKey)).put(parameterIndex, parameterValue.getValue());
        			} else {
            			Hashtable nestedTable = new Hashtable();
            			nestedTable.put(parameterIndex, parameterValue.getValue());
            			table2.put(importAttributeKey, nestedTable);
        			}
        		}
        	}
        	return table2;        	
        }

        
       /**
        * Keys are the key cell turned into text, e.g. Integer 5 becomes "5" and a null cell
        * "null"; values are kept as the cell objects.
        */
       public Hashtable getColumnMap(short keyColumn, short valueColmn) {
       	Hashtable table2 = new Hashtable();
            for (int i =0; i < table.getRowCount(); i++) {
                Object key = table.getValueAt(i, keyColumn);
                Object value = table.getValueAt(i, valueColmn);
                
                table2.put(""+key, value);
            }
                return table2;          
        }

       /**
        * Keys join two cells with an underscore, e.g. 12 and 3 give "12_3"; a later row with the
        * same pair replaces the earlier value.
        */
       public Hashtable getCompositeKeyMap(short keyColumn, short valueKeyColumn, short valueColmn) {
               Hashtable table2 = new Hashtable();
            for (int i =0; i < table.getRowCount(); i++) {
                Object key = table.getValueAt(i, keyColumn);
                Object valueKey = table.getValueAt(i, valueKeyColumn);
                Object value = table.getValueAt(i, valueColmn);
                
                table2.put(key+"_"+valueKey, value);
            }
                return table2;          
        }

        /**
         * Reads view column 0 of the lowest selected view row as an Integer id, or returns -1 when
         * nothing is selected.
         */
        public int getSelectedId() {
                int selectedRowIndex = table.getSelectedRow();
                if (selectedRowIndex < 0) return -1;
                return ((Integer)table.getValueAt(selectedRowIndex, 0)).intValue();

        }

        /**
         * Returns -1 with no selection, else the IType code in the type column of the lowest
         * selected row.
         */
        public short getSelectedType() {
                int selectedRowIndex = table.getSelectedRow();
                if (selectedRowIndex < 0) return -1;
                return ((IType)table.getValueAt(selectedRowIndex, typeColumn)).getType();

        }
        
    	/**
    	 * For selected rows whose level column's grid type equals level, maps the index column
    	 * value to the column-0 id; needs levelColumn and indexColumn set, and a repeated index
    	 * keeps the last id.
    	 */
    	public Hashtable getSelectedIndexMap(short level) {
    		int [] selectedRows = table.getSelectedRows();
    		Hashtable selectedIds = new Hashtable();
    		for (int i = 0; i < selectedRows.length; i++) {
    			Integer id = (Integer)table.getValueAt(selectedRows[i], 0);
    			short value = ((GridTypeLabel)table.getValueAt(selectedRows[i],  levelColumn)).getGridType();
    			int index = (Integer)table.getValueAt(selectedRows[i], indexColumn);
    			if (value == level) {
    			    selectedIds.put(index, id);
                        }
    		}
    		return selectedIds;
    	}

        /**
         * Collects column-0 ids of selected rows whose type matches, in ascending view row order.
         */
        public Vector getSelectedIdsOfType(short type) {
                int [] selectedRows = table.getSelectedRows();
                Vector selectedIds = new Vector();
                for (int i = 0; i < selectedRows.length; i++) {
                        Integer id = (Integer)table.getValueAt(selectedRows[i], 0);
                        if (((IType)table.getValueAt(selectedRows[i], typeColumn)).getType() == type) selectedIds.add(id);
                }
                return selectedIds;
        }

        /**
         * Column 0 must hold String here, while getSelectedIds expects Integer in the same column,
         * so each fits a different table layout.
         */
        public Vector getSelectedNames() {
                return getSelectedStringColumn(0);
        }

        /**
         * Casts each selected cell to String, so any other class in that column throws
         * ClassCastException.
         */
        public Vector getSelectedStringColumn(int column) {
                int [] selectedRows = table.getSelectedRows();
                Vector selectedNames = new Vector();
                for (int i = 0; i < selectedRows.length; i++) {
                        selectedNames.add((String)table.getValueAt(selectedRows[i], column));
                }
                return selectedNames;
        }

       public Vector getSelectedIds() {
               return getSelectedIntColumn(0);
       }
        
       /**
        * Returns Integer cells of the given view column for all selected rows, lowest row first.
        */
       public Vector getSelectedIntColumn(int column) {
               int [] selectedRows = table.getSelectedRows();
               Vector selectedIds = new Vector();
            for (int i = 0; i < selectedRows.length; i++) {
                Integer id = (Integer)table.getValueAt(selectedRows[i], column);
                    selectedIds.add(id);
            }
            return selectedIds;
       }
       
       /**
        * Walks every view row, so rows hidden by a sorter filter are left out.
        */
       public Vector getAllIds() {
           int rowCount = table.getRowCount();
           Vector selectedIds = new Vector();
        for (int i = 0; i < rowCount; i++) {
            Integer id = (Integer)table.getValueAt(i, 0);
                selectedIds.add(id);
        }
        return selectedIds;
   }
       
       /**
        * Returns the raw cell objects of one view column, nulls included, in view order.
        */
       public Vector getColumnValues(int column) {
           int rowCount = table.getRowCount();
           Vector selectedValues = new Vector();
        for (int i = 0; i < rowCount; i++) {
            Object value = table.getValueAt(i, column);
            selectedValues.add(value);
        }
        return selectedValues;
   }

        public JLabel getItemCountLabel() {
                return itemCountLabel;
        }

        /**
         * Called (on the event thread) after the table model changed: when the model's row count
         * differs from pRows, the count shown under the table, the label is written again.
         */
        void fireChanged(int pRows) {
                int lCount = model.getRowCount();
                if ((lCount == pRows) || (itemCountLabel == null)) {
                        return;
                }
                // rows now records the new count, and the label takes the same three wordings as
                // in the constructor.
                rows = lCount;
                if (lCount <= 0) {
                        itemCountLabel.setText(AppSettings.localization.getTerm("label.no_item"));
                } else if (lCount == 1) {
                        itemCountLabel.setText(AppSettings.localization.getTerm("label.one_item"));
                } else {
                        itemCountLabel.setText(lCount + " " + AppSettings.localization.getTerm("label.items"));
                }
        }

        /**
         * Selects every view row whose column-0 Integer is in ids, then scrolls so the first match
         * shows with some rows above it; an empty vector does nothing.
         */
        public void selectRowsByIds(Vector ids) {
                if (ids.size() > 0) {
                        int firstSelectedRow = Integer.MAX_VALUE;         
                        int selected = 0;
                        int nbRows = table.getRowCount();
                        ListSelectionModel selectionModel = table.getSelectionModel();
                        for (int i = 0; i < nbRows; i++) {
                                Integer id = (Integer)table.getValueAt(i, 0);
                                if (ids.contains(id)) { 
                                        if (i < firstSelectedRow) firstSelectedRow = i;
                                        // The first match replaces any earlier selection; later
                                        // matches are added to it.
                                        if (selected == 0) {
                                                selectionModel.setSelectionInterval(i,i);
                                                selected = 1;
                                        } else {
                                                selectionModel.addSelectionInterval(i,i);
                                        }
                                }
                        }

                        // Matches past row 5 scroll to four rows above, e.g. first match at row 10
                        // scrolls to row 6, while a match at row 3 scrolls to row 0.
                        int scrollRow = ((firstSelectedRow > 5)?(firstSelectedRow - 4):0);
                        Rectangle myRect = table.getCellRect(scrollRow,1,true); 
                        table.scrollRectToVisible(myRect);
                }
        }

        /**
         * Stores the layout lists and starts listening to column changes; each call registers a
         * further TableColumnListener.
         */
        public void setDataLists(Vector columnMinimumSizes, Vector columnPreferredSizes, Vector columnMaximumSizes, Vector columnModelIndexes, Vector columnNames, Vector visibleRowsNum, Vector totalRowsNum) {
                this.columnMinimumSizes = columnMinimumSizes;
                this.columnPreferredSizes = columnPreferredSizes;
                this.columnMaximumSizes = columnMaximumSizes;
                this.columnModelIndexes = columnModelIndexes;
                this.columnNames = columnNames;
                this.visibleRowsNum = visibleRowsNum;
                this.totalRowsNum = totalRowsNum;
                TableColumnListener myTableColumnListener = new TableColumnListener(this);
                table.getColumnModel().addColumnModelListener(myTableColumnListener);
        }

        public JTable getTable() {
                return table;
        }

        /** the table itself (the same as getTable). */
        public JTable getJTable() {
                return table;
        }

        /**
         * Third accessor for the same JTable as getTable and getJTable.
         */
        public JTable getView() {
                return table;
        }

        /** number of selected rows. */
        public int getSelectedCount() {
                return table.getSelectedRowCount();
        }
        
        /**
         * The container holds both the scroll pane and the count row, so adding it shows the full
         * unit.
         */
        public JPanel getPanel() {
            return container;
    }

        public ObjectTableModel getModel() {
                return model;
        }
        
        /**
         * Copies each ColumnSpec width onto the column at the same index, skipping zero or
         * negative values so JTable keeps its defaults for them.
         */
        public void applyColumnWidths() {
    		TableColumn tableColumn = null;
        	for (int i = 0; i < columns.length; i++) {
        		// Column i of the column model pairs with columns[i] only while the user has not
        		// moved columns.
        		tableColumn = table.getColumnModel().getColumn(i);
        		int preferredWidth = columns[i].getPreferredWidth();
        		int minWidth = columns[i].getMinWidth();
        		int maxWidth = columns[i].getMaxWidth();
        		if (preferredWidth > 0) { 
    				tableColumn.setPreferredWidth(preferredWidth);
        		}
        		if (minWidth > 0) {
    				tableColumn.setMinWidth(minWidth);
        		}
        		if (maxWidth > 0) {
    				tableColumn.setMaxWidth(maxWidth);
        		}
        	}
        }//applyColumnWidths

        final void hook() {
        }
}//DataTablePanel
