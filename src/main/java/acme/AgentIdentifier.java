/*
 * Holds an agent's number and label, both fixed at construction, and toString renders them as
 * "agent <number>/<label>", so number 3 with label "main" gives "agent 3/main".
 */
package acme;

public class
AgentIdentifier
{
   private final int agentNumber;
   private final String agentLabel;

   public
   AgentIdentifier(int agnum, String label)
   {
      this.agentNumber   = agnum;
      this.agentLabel    = label;
   }

   public int
   getAgentNumber()
   {
      return this.agentNumber;
   }

   public String
   getAgentLabel()
   {
      return this.agentLabel;
   }

   @Override
   public String
   toString()
   {
      return "agent " + this.agentNumber + "/" + this.agentLabel;
   }
}
