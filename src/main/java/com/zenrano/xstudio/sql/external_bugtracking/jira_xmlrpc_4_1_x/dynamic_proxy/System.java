/*
 * Declares five calls: listMethods, getAPIVersion, multicall on a Vector, methodHelp returning a
 * String, and methodSignature returning a Vector.
 */
package com.zenrano.xstudio.sql.external_bugtracking.jira_xmlrpc_4_1_x.dynamic_proxy;

import java.util.Vector;

public interface System
{
  public Vector listMethods();
  public Vector getAPIVersion();
  public Vector multicall( Vector args );
  public String methodHelp( String args );
  public Vector methodSignature( String args );
}
