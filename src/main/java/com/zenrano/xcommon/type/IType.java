/*
 * Defines short type codes, plus a contract for objects that report their type code and a Swing
 * icon for that type.
 */
package com.zenrano.xcommon.type;

import javax.swing.ImageIcon;

public interface IType {
	// Test attributes types
	public static final short TYPE_UNKNOWN		= -1;
	public static final short TYPE_STRING 		= 1;
	public static final short TYPE_INTEGER 		= 2;
	public static final short TYPE_BOOLEAN 		= 3;
	public static final short TYPE_HTML			= 4;
	public static final short TYPE_STRING_CHOICE= 5;

	short getType();
	ImageIcon getTypeIcon();
}
