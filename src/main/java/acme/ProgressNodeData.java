/*
 * Node data that adds a status, priority, completed amount, total and unit, held in final fields,
 * to the NodeInfo2 type, id and name. The three-argument constructor fills in defaults. The copy
 * constructor reads every field through the getters, and copy9, copy and clone all return such a
 * copy. Each getter emits a level-4 trace before returning.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class ProgressNodeData extends NodeInfo2 implements ImportTask{

   private final short  status;
   private final short  priority;
   private final double completed;
   private final short  total;
   private final String unit;


   public ProgressNodeData(ProgressNodeData data) {

      this(data.getType(), data.getId(), data.getName(), data.getStatus(), data.getPriority(), data.getCompleted(), data.getTotal(), data.getUnit());
   }

   public ProgressNodeData(short type, int id, String name) {

      // Defaults are status and priority -1, completed 0.0 out of a total of 100, and unit "%".
      this(type, id, name, (short) -1, (short) -1, 0.0, (short) 100, "%");
   }


      public ProgressNodeData(short type, int id, String name, short status, short priority, double completed, short total, String unit) {

         super(type, id, name);
         this.status    = status;
         this.priority  = priority;
         this.completed = completed;
         this.total     = total;
         this.unit      = unit;
      }

   @Override
   public String getUniqueId() {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dshb node data]  ", "getting unique Id...");
      // The type name and id are concatenated with no separator, e.g. a type named X with id 12
      // gives "X12".
      return typeName(type) + id;
   }

   public short getStatus() {

     CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dfct node data]  ", "getting status...");
     return status;
   }

   public short getPriority() {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dfct node data]  ", "getting priority...");
      return priority;
   }

   public double getCompleted() {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dfct node data]  ", "getting completed...");
      return completed;
   }


   public short getTotal() {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dfct node data]  ", "getting total...");
      return total;
   }

   public String getUnit() {

      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[dfct node data]  ", "getting unit...");
      return unit;
   }

   @Override
   public String getTypedLabel() {

      // Unlike getUniqueId, the label puts a space between the type name and the name.
      return typeName(type) + " " + name;
   }


   public ProgressNodeData copy9() {

      return new ProgressNodeData(this);
   }


   @Override
   public NodeInfo2 copy() {

      return copy9();
   }

   @Override
   public Object clone() {

      return copy9();
   }
}
