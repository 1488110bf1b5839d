/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenrano.xstudio_agent.gui.xml_rpc;

class PlaceholderMarker {

}
