/*
 * Declares getSearchFilters and two performSearch overloads, a String alone or a String plus a
 * Vector, all returning a Vector.
 */
package com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy;

import java.util.Vector;

public interface search
{
  public Vector getSearchFilters();
  public Vector performSearch( String s );
  public Vector performSearch( String s, Vector v );
}
