/*
 * Builds and starts the XML-RPC web server on AgentFlags.port, exposing the IRemoteSubAgent
 * methods. One CRemoteSubAgent is created per startServer call, and HandlerFactoryFactory and
 * SubAgentRequestProcessorFactory hand that same instance back for every request. The launcher it
 * loads in instanciateLauncher therefore stays available to later initialize, run and terminate
 * calls. Status messages go to the agent window, or to the trace output when headless.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;
import acme.AppSettings;

import acme.AppContext;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xlauncher.proxy.IRemoteSubAgent;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.AgentFlags;

import java.io.IOException;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * This class is responsible for starting the XML-RPC Server so that remote calls can be made
 */
public class XmlRpcServerRunner implements IConstantsThread, AgentCallbacks 
{
	public void startServer()
	{
		// setting up XMLRPC server
		final WebServer webServer = new WebServer(AgentFlags.port);
		XmlRpcServer serverInterface = webServer.getXmlRpcServer();

		log("XML-RPC Server created");

		// creating the handler
		PropertyHandlerMapping handlerMapping = new PropertyHandlerMapping();
		try 
		{
			CRemoteSubAgent remoteSubAgent = new CRemoteSubAgent();
			HandlerFactoryFactory handlerFactoryFactory = new HandlerFactoryFactory(this, remoteSubAgent);
			// Must come before addHandler, because PropertyHandlerMapping asks it for a request
			// processor factory while registering the handler's methods.
			handlerMapping.setRequestProcessorFactoryFactory(handlerFactoryFactory);
			handlerMapping.setVoidMethodEnabled(true);
			// Methods are published under the interface's fully qualified name, so clients call
			// them as that name, a dot, and the method name.
			handlerMapping.addHandler(IRemoteSubAgent.class.getName(), CRemoteSubAgent.class);
		} 
		catch (XmlRpcException e) 
		{
			e.printStackTrace();
		}

		serverInterface.setHandlerMapping(handlerMapping);

		XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) serverInterface.getConfig();
		serverConfig.setEnabledForExtensions(true);
		// Requests must carry a Content-Length header.
		serverConfig.setContentLengthOptional(false);
		// extensions stay enabled, but incoming serialized Java objects are not parsed
		serverInterface.setTypeFactory(new TypeFactoryImpl(serverInterface)
		{
			public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName)
			{
				// Only the serializable element in the extensions namespace is refused; every
				// other type, including the other extension types, goes to the default lookup.
				if (XmlRpcWriter.EXTENSIONS_URI.equals(pURI) && SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName))
				{
					return null;
				}
				return super.getParser(pConfig, pContext, pURI, pLocalName);
			}
		});

		// starting the server
		try 
		{
			// starting the server in a separate thread
			webServer.start();
			
			log("XML-RPC Server started and listening on port " + AgentFlags.port + "...");
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// Nothing is retried; startServer returns after logging.
			log("Cannot start the server on port " + AgentFlags.port + "!");
			log("Refer to the traces for more details (probably the port " + AgentFlags.port + " is already in use)");
		}
	}
	
	private void log(String message)
	{
		if( !AgentFlags.headless )
		{
			AgentFlags.agentHandle.appendLog(message);
		}
		else
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", message);
		}
	}
}
