/*
 * Builds dynamic proxies, each implementing a single given interface. Calls on a proxy are handled
 * by a ServiceInvocationHandler tied to this factory, which holds the shared XML-RPC client and
 * type converter factory. When no class loader is given, the current thread's context class loader
 * is used.
 */
package acme;

import java.lang.reflect.Proxy;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.common.TypeConverterFactory;
import org.apache.xmlrpc.common.TypeConverterFactoryImpl;

/** A factory class for Objects, which provide proxies to Servers
 * supporting Apache XML-RPC.
 */
public class XmlRpcProxyFactory {
	final XmlRpcClient client;
    final TypeConverterFactory converterFactory;
    private boolean initialized;

    public XmlRpcProxyFactory(XmlRpcClient pClient, TypeConverterFactory pFactory) {
        converterFactory = pFactory;
        client = pClient;
	}
	public XmlRpcProxyFactory(XmlRpcClient pClient) {
        // When no converter factory is given, a new default TypeConverterFactoryImpl is used.
        this(pClient, new TypeConverterFactoryImpl());
	}
	public boolean isInitialized() { return initialized; }

	public Object createProxy(Class pClass) {
        return createProxy(Thread.currentThread().getContextClassLoader(), pClass);
	}
	public Object createProxy(ClassLoader pClassLoader, Class pClass) {
		return Proxy.newProxyInstance(pClassLoader, new Class[]{pClass}, new ServiceInvocationHandler(this, pClass));
	}
}
