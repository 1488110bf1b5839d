/*
 * Declares one call, version, taking no arguments and returning a HashMap.
 */
package com.zenrano.xstudio.sql.external_bugtracking.bugzilla_xmlrpc_3_x.dynamic_proxy;

import java.util.HashMap;

public interface Bugzilla
{
  public HashMap version();
}
