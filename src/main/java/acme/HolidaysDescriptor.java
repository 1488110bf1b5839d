/*
 * Wraps a list of holidays in a descriptor whose text form prints the list inside a
 * "(Holidays:...)" label.
 */
package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

import java.util.ArrayList;

public class HolidaysDescriptor extends CDescriptor {

	public ArrayList holidays;



	public HolidaysDescriptor (ArrayList i_holidays) {
		holidays =      i_holidays;
	}


	@Override
	public String toString () {
		return "(Holidays:"+holidays+")";
	}
}
