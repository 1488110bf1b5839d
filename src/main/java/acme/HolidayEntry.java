package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One holiday or unavailability period (function 1023): first and last day, both included.
 */
public class HolidayEntry extends CDescriptor {

    public String startDate;
    public String endDate;

    /**
     * Stored as given; no check that the start comes before the end.
     */
    public HolidayEntry(String pStartDate, String pEndDate) {
        this.startDate = pStartDate;
        this.endDate = pEndDate;
    }

    public String toString() {
        return "(" + startDate + "-" + endDate + ")";
    }
}
