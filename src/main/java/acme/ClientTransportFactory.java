/*
 * Transport factory for the XML-RPC client. Each getTransport call builds a new
 * ClientSunHttpTransport from this factory and the engine's client field.
 */
package acme;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransportFactory;
import org.apache.xmlrpc.client.XmlRpcTransport;

//===========================
class ClientTransportFactory extends XmlRpcSunHttpTransportFactory {
    final BugzillaDefectEngine client;
//===========================
    ClientTransportFactory( BugzillaDefectEngine client, XmlRpcClient pXmlRpcClient ){
        super(pXmlRpcClient);
        this.client = client;
    }
    //---------------------------
    public XmlRpcTransport getTransport(){ return new ClientSunHttpTransport(this, client.client); }	
}
