package acme;

/**
 * Runnable that calls AgentLauncher.loadApplication().
 */
final class ApplicationLoader implements Runnable {

   /**
    * Wraps the call so it can be passed to an executor or the event thread.
    */
   @Override
   public void run() {
      AgentLauncher.loadApplication();
   }

}
