/*
 * An XML-RPC transport over the JDK HTTP connection that keeps the factory that created it and the
 * most recent URLConnection it opened.
 */
package acme;

import java.net.URL;
import java.net.URLConnection;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

class ClientSunHttpTransport extends XmlRpcSunHttpTransport {

   private URLConnection connection;
   final ClientTransportFactory owner;

   ClientSunHttpTransport(ClientTransportFactory pOwner, XmlRpcClient pClient) {
      super(pClient);
      this.owner = pOwner;
   }

   @Override
   protected URLConnection newURLConnection(URL pURL) throws java.io.IOException {
      // Each new connection overwrites the stored one, so the field holds only the latest.
      connection = super.newURLConnection(pURL);
      return connection;
   }

   @Override
   protected void initHttpHeaders(XmlRpcRequest pRequest) throws org.apache.xmlrpc.client.XmlRpcClientException {
      super.initHttpHeaders(pRequest);
   }

   protected void close() {
   }

}
