package acme;

/**
 * One instance of an agent in a session, as the server lists it (getSessionInstances): its id, its
 * index among the agent's instances and its synchronization type.
 */
public class InstanceInfo
{
   private final int id;
   private final int number;
   private final short mode;


   /**
    * All three values are fixed here; the class has no setters.
    */
   public InstanceInfo(int id, int number, short mode)
   {
      this.id = id;
      this.number = number;
      this.mode = mode;
   }


   /** the instance id */
   public int getId()
   {
      return id;
   }

   /** the instance index (0 for the first instance of the agent) */
   public int getNumber()
   {
      return number;
   }

   /** the synchronization type of the instance */
   public short getMode()
   {
      return mode;
   }
}
