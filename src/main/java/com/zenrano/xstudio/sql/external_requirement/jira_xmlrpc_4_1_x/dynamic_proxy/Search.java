/*
 * Declares getSearchFilters and two performSearch overloads, one taking a String and one adding a
 * Vector; all three return a Vector.
 */
package com.zenrano.xstudio.sql.external_requirement.jira_xmlrpc_4_1_x.dynamic_proxy;

import java.util.Vector;

public interface Search
{
  public Vector getSearchFilters();
  public Vector performSearch( String args );
  public Vector performSearch( String args1, Vector args2 );
}
