/*
 * Plain stand-in for Java Web Start's javax.jnlp.BasicService (gone since JDK 11, served by no registry).
 * Web Start is not here: ServiceManager never hands one out.
 */
package javax.jnlp;

import java.net.URL;

/**
 * Lacks showDocument, isOffline, isWebBrowserSupported.
 */
public interface BasicService
{
    URL getCodeBase();
}
