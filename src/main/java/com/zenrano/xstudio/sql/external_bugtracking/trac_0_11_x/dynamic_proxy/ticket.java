package com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy;

import java.util.Vector;

/**
 * Remote interface for the ticket calls; the lowercase name is kept as written, since the
 * XML-RPC method name is built from it ("ticket.query", "ticket.get").
 */
public interface ticket
{
  /** Returns the ids (Integer) of the tickets matching the query string. */
  public Vector query( String args1 );
  /** Returns [id, time_created, time_changed, attributes] of the given ticket. */
  public Vector get( Integer args1 );
}
