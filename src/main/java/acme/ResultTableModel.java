/*
 * Declares a TableModel subtype that adds no members of its own.
 */
package acme;

import javax.swing.table.TableModel;

public abstract interface ResultTableModel
  extends TableModel
{}
