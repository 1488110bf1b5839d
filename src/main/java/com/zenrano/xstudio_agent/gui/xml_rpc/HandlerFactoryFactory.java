package com.zenrano.xstudio_agent.gui.xml_rpc;

import com.zenrano.xlauncher.proxy.IRemoteSubAgent;

import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory.RequestProcessorFactory;

/**
 * Class required by the XML-RPC library
 */
public class HandlerFactoryFactory implements RequestProcessorFactoryFactory
{
  /** The XML-RPC server.
   */
  final XmlRpcServerRunner server;

  /** The request process factory, created by the factory factory.
   */
  private final RequestProcessorFactory processorFactory;

  /** The subagent instance.
   */
  final IRemoteSubAgent agent;

  /** Creates a new instance.
   * @param pServer The XML-RPC server.
   * @param pAgent The subagent.
   */
  public HandlerFactoryFactory(XmlRpcServerRunner pServer, IRemoteSubAgent pAgent)
  {
    server = pServer;
    // The factory is built before agent is assigned; this works because it reads owner.agent only
    // when a request arrives.
    processorFactory = new SubAgentRequestProcessorFactory(this);
    agent = pAgent;
  }

  /** Returns the request processor factory.
   * @param pClass The handler class.
   * @see org.apache.xmlrpc.server.RequestProcessorFactoryFactory#getRequestProcessorFactory(java.lang.Class)
   */
  @Override
public RequestProcessorFactory getRequestProcessorFactory(Class pClass)
  {
    // The same factory is used for every handler class, so every call reaches the one agent
    // instance.
    return processorFactory;
  }
}
