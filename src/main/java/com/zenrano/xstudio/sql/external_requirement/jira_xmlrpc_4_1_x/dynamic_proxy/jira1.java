/*
 * Declares login from two Strings to a String, logout from a String to a Boolean,
 * getProjectsNoSchemes returning a Vector and getIssue returning a Hashtable.
 */
package com.zenrano.xstudio.sql.external_requirement.jira_xmlrpc_4_1_x.dynamic_proxy;

import java.util.Hashtable;
import java.util.Vector;

public interface jira1
{
  public String login( String args1, String args2 );
  public Boolean logout( String args );
  public Vector getProjectsNoSchemes( String args );
  public Hashtable getIssue( String args1, String args2 );
}
