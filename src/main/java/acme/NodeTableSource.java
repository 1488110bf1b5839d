/*
 * Declares the accessors an implementation must supply: a source node, a root node and twelve hash
 * tables under letter-named getters.
 */
package acme;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * source of xml nodes and hash tables.
 */
public interface NodeTableSource {
  Node getSourceNode();
  Hashtable getTableW();
  Hashtable getTableX();
  Hashtable getTableY();
  Hashtable getTableZ();
  Hashtable getTableA();
  Hashtable getTableB();
  Hashtable getTableC();
  Hashtable getTableD();
  Hashtable getTableE();
  Hashtable getTableF();
  Hashtable getTableG();
  Hashtable getTableH();
  Node getRootNode();
}
