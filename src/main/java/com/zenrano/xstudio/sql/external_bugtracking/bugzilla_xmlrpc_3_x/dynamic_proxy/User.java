/*
 * Declares a single login call that takes a Hashtable and returns a HashMap.
 */
package com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy;

import java.util.HashMap;
import java.util.Hashtable;

public interface User
{
  public HashMap login( Hashtable args );
}
