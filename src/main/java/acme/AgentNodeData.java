/*
 * Describes an agent tree node: OS, status, agent count, instance count and a synchronization
 * code, added to the base node's type, id and name. Each shorter constructor fills in defaults and
 * hands on to the next, ending in the eight-argument one. The copy constructor reads its source
 * through the getters, so copy, duplicate and clone all build a new instance with the same values.
 * Two static helpers turn synchronization codes 0 to 3 into localized labels and turn those labels
 * back into codes.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

public class
AgentNodeData
   extends NodeInfo2
   implements ImportTask, AgentNodeInfo
{
   /**
    * Final and with no setter, so status can only be set by a constructor; the other counters can
    * change later through the public fields or the setters.
    */
   private final short status;

   /**
    * Defaults used by the shorter constructors: no agents, one instance, synchronization code 0.
    */
   public int nbAgents          = 0;
   public int nbInstances       = 1;
   public short synchronization = 0;

   private String os;

   /**
    * The source is read through its getters, so each copy writes five level-4 trace lines.
    */
   public AgentNodeData(AgentNodeData nodeinfo)
   {
      this(nodeinfo.getType(), nodeinfo.getId(), nodeinfo.getName(),
         nodeinfo.getOs(), nodeinfo.getStatus(), nodeinfo.getNbAgents(),
         nodeinfo.getNbInstances(), nodeinfo.getSynchronization());
   }

   /**
    * Shortest form: OS "", status 0, nbAgents 0, nbInstances 1, synchronization 0.
    */
   public AgentNodeData(
      short type, int id, String name)
   {
      this(type, id, name, "");
   }

   public AgentNodeData(
      short type, int id, String name, String os)
   {
      this(type, id, name, os, (short)0);
   }

   public AgentNodeData(
      short type, int id, String name, String os, short status)
   {
      this(type, id, name, os, status, 0);
   }

   public AgentNodeData(
      short type, int id, String name, String os, short status, int nbAgents)
   {
      this(type, id, name, os, status, nbAgents, 1, (short)0);
   }

   public AgentNodeData(
      short type, int id, String name, String os, short status,
      int nbAgents, int nbInstances, short synchronization)
   {
      // The base constructor stores type, id and name, which getUniqueId and getTypedLabel later
      // read.
      super(type, id, name);

      this.os              = os;
      this.status          = status;
      this.nbAgents        = nbAgents;
      this.nbInstances     = nbInstances;
      this.synchronization = synchronization;
   }

   @Override
   public String getUniqueId()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting unique Id...");
      // The type name is followed directly by the id with no separator, so id 12 gives
      // typeName(type) + "12".
      return typeName(type) + id;
   }

   public String getOs()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting os...");
      return os;
   }

   public short getStatus()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting status...");
      return status;
   }

   public int getNbAgents()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting nbAgents...");
      return nbAgents;
   }

   public int getNbInstances()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting nbInstances...");

      return nbInstances;
   }

   public short getSynchronization()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "getting synchronization...");
      return synchronization;
   }

   public void setNbAgents(int nbAgents)
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "setting nbAgents...");
      this.nbAgents = nbAgents;
   }

   /**
    * Unlike setNbAgents, this setter and setSynchronization write no trace line.
    */
   public void setNbInstances(int nbInstances)
   {
      this.nbInstances = nbInstances;
   }

   public void setSynchronization(short synchronization)
   {
      this.synchronization = synchronization;
   }

   @Override
   public String getTypedLabel()
   {
      // Joins type name, name and OS with single spaces; an empty OS leaves a trailing space.
      return AgentNodeData.typeName(type) + " " + name + " " + os;
   }

   public static String synchronizationToLabel(short synchronization)
   {
      String                           label = null;

      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "converting synchronization " + synchronization + " to localized string...");

         // Only codes 0 to 3 get a localized term; any other code returns the literal "Unknown",
         // which is not localized, and writes a trace line.
         switch(synchronization)
         {
            case 0 :
               label = AppContext.localization.getTerm("label.None");
               break;

            case 1 :
               label = AppContext.localization.getTerm("label.On_tests");
               break;

            case 2 :
               label = AppContext.localization.getTerm("label.On_testcases");
               break;

            case 3 :
               label = AppContext.localization.getTerm("label.In_a_row");
               break;

            default :
               label = "Unknown";
               CTraceUtils.trace((short)4,
                                 AppContext.traceLevel, true, "[agnt node data]  ",
                                 "synchronization type not identified: " + synchronization);
         }

      return label;
   }

   public static short labelToSynchronization(String label)
   {
      short                     synchronization;

      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "[agnt node data]  ",
                        "converting synchronization " + label + " to localized string...");

         // Matches against the terms for the current localization; the label must not be null. A
         // label that matches no term maps to 0, so a round trip of code 5 becomes "Unknown" and
         // then 0.
         if (label.equals(AppContext.localization.getTerm("label.None")))
         {
            synchronization = 0;
         }
         else if (label.equals(AppContext.localization.getTerm("label.On_tests")))
         {
            synchronization = 1;
         }
         else if (label.equals(AppContext.localization.getTerm("label.On_testcases")))
         {
            synchronization = 2;
         }
         else if (label.equals(AppContext.localization.getTerm("label.In_a_row")))
         {
            synchronization = 3;
         }
         else
         {
            synchronization = 0;
            CTraceUtils.trace((short)4,
                              AppContext.traceLevel, true, "[agnt node data]  ",
                              "synchronization type not identified: " + label);
         }

      return synchronization;

   }

   /**
    * Builds the copy through the copy constructor; duplicate and clone return this same result.
    */
   public AgentNodeData
   copy()
   {
      return new AgentNodeData(this);
   }

   @Override
   public NodeInfo2
   duplicate()
   {
      return copy();
   }

   @Override
   public Object
   clone()
   {
      return copy();
   }
}
