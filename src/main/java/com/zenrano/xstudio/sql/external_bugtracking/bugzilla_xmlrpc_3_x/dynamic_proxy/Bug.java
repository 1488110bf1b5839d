/*
 * Declares two calls, search and get, each taking a Hashtable and returning a HashMap.
 */
package com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy;

import java.util.HashMap;
import java.util.Hashtable;

public interface Bug
{
  public HashMap search( Hashtable args );
  public HashMap get( Hashtable args );
}
