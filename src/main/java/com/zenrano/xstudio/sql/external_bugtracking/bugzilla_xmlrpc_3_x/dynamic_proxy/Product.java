/*
 * Declares a no-argument get_accessible_products call and a get call taking a Hashtable; both
 * return a HashMap.
 */
package com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy;

import java.util.HashMap;
import java.util.Hashtable;

public interface Product
{
  public HashMap get_accessible_products();
  public HashMap get( Hashtable args );
}
