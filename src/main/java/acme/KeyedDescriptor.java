/*
 * Value holder of a numeric key, group, name and count, ordered by key alone.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

public class KeyedDescriptor extends CDescriptor {

	public long key;
	public String group;
	public String name;
	public int count;

	public KeyedDescriptor(long newKey, String newGroup, String newName, 
			int newCount) {
		this.key = newKey;
		this.group = newGroup;
		this.name = newName;
		this.count = newCount;
	}

	@Override
	public String toString() {
		return key + ": " + group + "/" + name + "=" + count + ")";
	}

	@Override
	public int compareTo(Object obj) {
		if (((KeyedDescriptor) obj).key < this.key)
			return 1; 
		
		if (((KeyedDescriptor) obj).key > this.key)
			return -1;
		
		return 0;
	}
}
