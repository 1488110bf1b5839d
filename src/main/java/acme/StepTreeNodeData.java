package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;

public class StepTreeNodeData extends NodeInfo2 implements ModelHolder, IConstantsResults {
  private Operator operator;

  /**
   * constructor for root node.
   * @param type of object
   */
  public StepTreeNodeData(short type) {
    super(type);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "constructing a stepTreeNodeData (root)...");
    // The root and plain nodes carry no operator, so getModel returns null for them.
    operator = null;
  }

  /**
   * constructor for steps, parameters, checks.
   * @param type of object
   * @param name of object
   */
  public StepTreeNodeData(short type, String name) {
    super(type, name);
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "constructing a stepTreeNodeData...");
    operator = null;
  }

  /**
   * constructor for operators.
   * @param type of object
   * @param operator model
   */
  public StepTreeNodeData(short type, Operator operator) {
    super(type);
    // The display name comes from the operator code, so the operator must not be null.
    setName(Operator.toName(operator.getOperator()));
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "constructing a stepTreeNodeData (operator)...");
    this.operator = operator;
  }

  //---methods---

  /**
   * get operator model.
   */
  @Override
  public Operator getModel() {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "getting operator...");
    return operator;
  }

  /**
   * set the model.
   * @param operator model
   */
  @Override
  public void setModel(Operator operator) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "setting operator...");
    this.operator = operator;
  }


  /**
   * get unique id (for internal use).
   */
  @Override
  public String getUniqueId() {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "getting unique Id...");
    // Names and types combine into a key; two steps or parameters with the same name give the same
    // id.
    if (type == 1) {
      return  typeName(type);
    }
    if (type == 16) {
      return  typeName(type) + "_" + name;
    }
    if (type == 17) {
      return  typeName(type);
    }
    if (type == 18) {
      return  typeName(type) + "_" + name;
    }
    if (type == 19) {
      return  typeName(type);
    }
    if (type == 14) {
      // Operator ids are built from the operator object's string form, not from its name.
      return  typeName(type) + "_" + operator;
    }
    if (type == 20) {
      return  typeName(type) + "_" + name;
    }
    // Unknown types give an empty id.
    return "";
  }

  /**
   * (externally visible) name.
   */
  @Override
  public String toString() {
    if (type == 1) {
      return AppContext.localization.getTerm("element.root");
    }
    if (type == 16) {
      return name;
    }
    if (type == 17) {
      return AppContext.localization.getTerm("element.parameters");
    }
    if (type == 18) {
      return name;
    }
    if (type == 19) {
      return AppContext.localization.getTerm("element.checks");
    }
    // Operator nodes show no text of their own; the renderer writes the operator's name.
    if (type == 14) {
      return "";
    }
    if (type == 20) {
      return name;
    }
    return "";
  }

  /**
   * type code of the node (1 root, 14 operator, 16 step, 17 parameters, 18 parameter, 19 checks, 20 check).
   */
  public short getNodeType() {
    return type;
  }

  /**
   * text of a step, parameter or check (its description).
   */
  public String getValue() {
    return name;
  }

  /**
   * set the text of a check.
   * @param text new description
   */
  public void setText(String text) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "setting text...");
    setName(text);
  }

  /**
   * set the description of a step or parameter.
   * @param description new description
   */
  public void setDescription(String description) {
    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[step node data]  ", "setting description...");
    setName(description);
  }
}
