/*
 * Creates dynamic proxies for an interface, each routing its calls to an XmlRpcInvocationHandler
 * that is given this factory, which holds the XML-RPC client and type converter factory.
 */
package acme;

import java.lang.reflect.Proxy;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.common.TypeConverterFactory;
import org.apache.xmlrpc.common.TypeConverterFactoryImpl;

public class XmlRpcProxyFactory2
{
	final XmlRpcClient					client;
	final TypeConverterFactory			converterFactory;
	private boolean						ready;
	
	public XmlRpcProxyFactory2(XmlRpcClient pClient, TypeConverterFactory pTypeConverterFactory)
	{
		this.converterFactory = pTypeConverterFactory;
		this.client = pClient;
	}
	
	public XmlRpcProxyFactory2(XmlRpcClient pClient)
	{
		// Defaults the converter factory to TypeConverterFactoryImpl.
		this(pClient, new TypeConverterFactoryImpl());
	}

	public boolean isReady()
	{
		return ready;
	}
	
	public Object createProxy(Class pClazz)
	{
		// Uses the calling thread's context class loader.
		return createProxy(Thread.currentThread().getContextClassLoader(), pClazz);
	}

	public Object createProxy(ClassLoader pClassLoader, Class pClazz)
	{
		// pClazz must be an interface visible to the loader, or Proxy.newProxyInstance throws
		// IllegalArgumentException.
		return Proxy.newProxyInstance(pClassLoader, new Class[] { pClazz }, new XmlRpcInvocationHandler(this, pClazz));
	}
}
