/*
 * Declares five calls: listMethods, getAPIVersion, multicall on a Vector, methodHelp returning a
 * String, and methodSignature returning a Vector.
 */
package com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy;

import java.util.Vector;

public interface system
{
  public Vector listMethods();
  public Vector getAPIVersion();
  public Vector multicall( Vector v );
  public String methodHelp( String args );
  public Vector methodSignature( String args );
}
