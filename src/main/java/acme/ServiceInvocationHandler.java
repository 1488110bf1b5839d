/*
 * Sends each call on a service proxy as an XML-RPC request and converts the reply to the method's
 * return type, rethrowing any failure as is.
 */
package acme;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * This invocation handler is an intermediate layer used between all
 * xml-rpc services and the service locator.
 */
class ServiceInvocationHandler implements InvocationHandler {

   final Class serviceInterface;
   final XmlRpcProxyFactory client;

   ServiceInvocationHandler(XmlRpcProxyFactory client,
                            Class serviceInterface) {
      this.client = client;
      this.serviceInterface = serviceInterface;
   }

   @Override
   public Object invoke(Object proxy, final Method method, Object[] args) {
      try {
         // Once the client is initialized, Object methods run on this handler, with equals
         // answered by proxy identity.
         if (client.isInitialized() && method.getDeclaringClass().equals(Object.class)) {
            if ("equals".equals(method.getName()))
               return proxy == args[0];
            return method.invoke(this, args);
         }
         // The request name is the interface name without its package, with $ replaced by a dot,
         // plus the method: acme.Services$Reader with getX gives Services.Reader.getX.
         String packageName = serviceInterface.getName().replaceFirst(serviceInterface.getPackage().getName()+".", "").replace("$", ".");
         String methodName = packageName+"."+method.getName();
         Object result = client.client.execute(methodName, args);
         return client.converterFactory.getTypeConverter(method.getReturnType()).convert(
                 result);
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

}
