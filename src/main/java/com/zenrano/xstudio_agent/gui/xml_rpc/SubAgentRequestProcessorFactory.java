package com.zenrano.xstudio_agent.gui.xml_rpc;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory.RequestProcessorFactory;

class SubAgentRequestProcessorFactory implements RequestProcessorFactory
{
  /** The factory factory instance.
   */
  final HandlerFactoryFactory owner;

  /** Creates a new instance.
   * @param pOwner The factory factory instance.
   */
  SubAgentRequestProcessorFactory(HandlerFactoryFactory pOwner)
  {
    owner = pOwner;
  }

  /** Returns the subagent.
   * @param pRequest The request instance.
   * @see org.apache.xmlrpc.server.RequestProcessorFactoryFactory.RequestProcessorFactory#getRequestProcessor(org.apache.xmlrpc.XmlRpcRequest)
   */
  @Override
public Object getRequestProcessor(XmlRpcRequest pRequest)
  {
    // Every request gets the same shared instance, so the loaded launcher and the last return
    // status persist from one XML-RPC call to the next.
    return owner.agent;
  }
}
