/*
 * Plain stand-in for Java Web Start's javax.jnlp.ServiceManager (gone since JDK 11, served by no registry).
 * The program never runs under Web Start here, so every service is unavailable and the code takes its
 * fat-client path.
 */
package javax.jnlp;

public final class ServiceManager
{
    private ServiceManager()
    {
    }

    public static Object lookup(String pName) throws UnavailableServiceException
    {
        throw new UnavailableServiceException(pName + " (not running under Java Web Start)");
    }
}
