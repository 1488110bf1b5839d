/*
 * Declares a single update call that takes an Integer, two Strings and a Hashtable, and returns a
 * Vector.
 */
package com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy;

import java.util.Hashtable;
import java.util.Vector;

public interface ticketext
{
  public Vector update( Integer args1, String args2, String args3, Hashtable args4 );
}
