/*
 * Background worker whose construct step creates an InstanceSessionThread for the owning
 * SessionContext and returns it as the worker's result.
 */
package acme;

import com.zenrano.xcommon.thread.COldSwingWorker;

class ConstructWorker extends COldSwingWorker
{
  final SessionContext      owner;

  ConstructWorker( SessionContext owner )
  {
    this.owner = owner;
  }
  
  public Object construct()
  {
    final Object instanceThread = new InstanceSessionThread( owner );

    return instanceThread;
  }

} // class ConstructWorker
