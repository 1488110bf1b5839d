/*
 * Carries the data for one filter-tree node in one of three forms: a root with an empty name, an
 * operator node named from its operator, or an expression node named from a Triple. The inherited
 * type decides how getUniqueId and toString read the fields. Type 1 uses only the type name, type
 * 14 uses the operator and type 15 the expression. A node of type 14 or 15 therefore needs the
 * matching field set, or those calls fail. The model accessors expose the operator, while the
 * expression has its own getter and setter.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class ExpressionNodeData extends NodeInfo2 implements ModelHolder, ImportTask {

    private Operator operator;
    private Triple expression;

    public ExpressionNodeData(short type) {
        super(type, "");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "constructing a filterTreeNodeData (root)...");
        operator = null;
        expression = null;
    }

    /**
     * operator must not be null, since its code is read to build the name.
     */
    public ExpressionNodeData(short type, Operator operator) {
        super(type);
        setName(Operator.toName(operator.getOperator()));
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "constructing a filterTreeNodeData (operator)...");
        this.operator = operator;
        expression = null;
    }

    public ExpressionNodeData(short type, Triple expression) {
        super(type);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "constructing a filterTreeNodeData (expression)...");
        // terms of type 2 have no third part
        if (expression.getFirst().getType() == 2) {
            setName("" + expression.getFirst() + " " + expression.getSecond());
        } else {
            setName("" + expression.getFirst() + " " + expression.getSecond() + " " + expression.getThird());
        }
        operator = null;
        this.expression = expression;
    }

    @Override
    public Operator getModel() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "getting operator...");
        return operator;
    }

    public Triple getExpression() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "getting expression...");
        return expression;
    }

    @Override
    public void setModel(Operator operator) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "setting operator...");
        this.operator = operator;
    }

    public void setExpression(Triple filterExpression) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "setting expression...");
        this.expression = filterExpression;
    }

    /**
     * The id is the type name, plus the operator for type 14, or plus the expression parts joined
     * by underscores for type 15. For example, parts A, = and 5 give the type name followed by
     * _A_=_5, and a first part of type 2 drops the third part. Any other type gives an empty
     * string.
     */
    @Override
    public String getUniqueId() {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[filt node data]  ", "getting unique Id...");
        if (type == 1) {
            return NodeInfo2.typeName(type);
        } else if (type == 14) {
            return NodeInfo2.typeName(type) + "_" + operator;
        } else if (type == 15) {
            if (expression.getFirst().getType() == 2) {
                return NodeInfo2.typeName(type) + "_" + expression.getFirst() + "_" + expression.getSecond();
            } else {
                return NodeInfo2.typeName(type) + "_" + expression.getFirst() + "_" + expression.getSecond() + "_" + expression.getThird();
            }
        } else {
            return "";
        }
    }

    /**
     * Type 14 renders as empty text even though the operator constructor set a name. Type 1 shows
     * the localized root term.
     */
    @Override
    public String toString() {
        if (type == 1) {
            return AppSettings.localization.getTerm("element.root");
        } else if (type == 14) {
            return "";
        } else if (type == 15) {
            if (expression.getFirst().getType() == 2) {
                return "" + expression.getFirst() + " " + expression.getSecond();
            } else {
                return "" + expression.getFirst() + " " + expression.getSecond() + " " + expression.getThird();
            }
        } else {
            return "";
        }
    }
}
