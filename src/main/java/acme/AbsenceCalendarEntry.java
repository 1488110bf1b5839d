package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One absence of a user (function 1022): status, first and last day (both included) and a note
 * code.
 */
public class AbsenceCalendarEntry extends CDescriptor {

    public short status;
    public String startDate;
    public String endDate;
    public short note;

    /**
     * The dates are kept as the strings given, with no parsing and no check of their order.
     */
    public AbsenceCalendarEntry(short pStatus, String pStartDate, String pEndDate, short pNote) {
        this.status = pStatus;
        this.startDate = pStartDate;
        this.endDate = pEndDate;
        this.note = pNote;
    }

    public String toString() {
        // The note is left out of the text form: status 5 from "a" to "b" prints "(5 a-b)".
        return "(" + status + " " + startDate + "-" + endDate + ")";
    }
}
