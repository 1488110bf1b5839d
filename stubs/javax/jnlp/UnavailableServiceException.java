/*
 * Plain stand-in for Java Web Start's javax.jnlp.UnavailableServiceException (served by no registry).
 */
package javax.jnlp;

/**
 * Lacks the real no-argument constructor.
 */
public class UnavailableServiceException extends Exception
{
    public UnavailableServiceException(String pMessage)
    {
        super(pMessage);
    }
}
