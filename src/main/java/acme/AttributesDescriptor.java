/*
 * Wraps an attribute map in a descriptor whose text form prints the map inside an "(Attr:...)"
 * label.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

import java.util.HashMap;

public class AttributesDescriptor extends CDescriptor {
	public HashMap attributes;

	public AttributesDescriptor (HashMap i_attributes) {
		attributes = i_attributes;
	}

	@Override
	public String toString () {
		return "(Attr:"+attributes+")";
	}
}
