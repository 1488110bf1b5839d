/*
 * Describes one column node for display and lookup. It adds two fields to the inherited type, id
 * and name: a Vector of parameters and a short action code. Both fields are set through plain
 * setters. The static actionToString maps action codes to one-letter tags.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

public class ColumnNodeData extends NodeInfo2 implements ImportTask {

  private Vector parameters;
  private short actionCode;

  public ColumnNodeData(short type, int id, String name) {
    super(type, id, name);
  }

  /**
   * The unique id is the type name with the numeric id appended directly, with no separator, so
   * two nodes share an id only if both their type and id match.
   */
  @Override
  public String getUniqueId() {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rght node data]  ", "getting unique Id...");
    return typeName(super.type) + super.id;
  }

  public Vector getParameters() {
    return this.parameters;
  }

  public short getActionCode() {
    return this.actionCode;
  }

  // *** Mutators ***********************************************************
  public void setParameters(Vector parameters) {
    this.parameters = parameters;
  }

  public void setActionCode(short actionCode) {
    this.actionCode = actionCode;
  }

  /**
   * The parameters Vector is rendered with its own toString inside the parentheses, so a node
   * whose parameters were never set shows "(null)".
   */
  @Override
  public String getTypedLabel() {
    return typeName(super.type) + " " + super.name + " (" + this.parameters + ")";
  }

  /**
   * Codes 1 to 6 each map to one letter. Any other value, including the default 0 of an unset
   * actionCode, logs a level-2 trace and returns "Unknown".
   */
  public static String actionToString(short actionCode) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[rght node data]  ",
        "converting action " + actionCode + " to string...");
    switch (actionCode) {
      case 1:
        return "V";
      case 2:
        return "E";
      case 3:
        return "C";
      case 4:
        return "D";
      case 5:
        return "M";
      case 6:
        return "R";
      default:
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[rght node data]  ",
            "action not identified");
        return "Unknown";
    }
  }
}
