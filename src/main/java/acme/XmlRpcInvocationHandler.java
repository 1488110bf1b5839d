package acme;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** Invocation handler mapping interface calls onto XML-RPC calls */
class XmlRpcInvocationHandler implements InvocationHandler
{
  // members
  final Class proxiedClass;
  final XmlRpcProxyFactory2 config;

  // simple constructor
  XmlRpcInvocationHandler(XmlRpcProxyFactory2 parent, Class clazz)
  {
    this.config = parent;
    this.proxiedClass = clazz;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    Object returnValue = null;

    // Remote calls are made for every method not declared by Object, and for all methods while the
    // factory is not ready.
    if (!this.config.isReady() || !method.getDeclaringClass().equals(Object.class))
    {
      // remote method name: lower-cased class name without package ('$' replaced by '.') plus method name
      String ns = this.proxiedClass.getName().replaceFirst(this.proxiedClass.getPackage().getName() + ".", "")
          .toLowerCase().replace("$", ".");
      String qn = ns + '.' + method.getName();
      // invoke remote method and get result object
      Object rpcReturn = this.config.client.execute(qn, args);
      // convert result to the method's return type
      returnValue = this.config.converterFactory.getTypeConverter(method.getReturnType()).convert(rpcReturn);
    }
    else
    {
      // methods declared by Object are invoked directly
      returnValue = method.invoke(this, args);
    }

    return returnValue;
  }
}
