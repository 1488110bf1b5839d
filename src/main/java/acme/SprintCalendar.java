package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * One sprint of a user's planning calendar (function 1021): sprint name, status, start and stop
 * dates, availability of the user in the sprint.
 */
public class SprintCalendar extends CDescriptor {

    public String name;
    public short status;
    public String startDate;
    public String stopDate;
    public short availability;

    public SprintCalendar(String pName, short pStatus, String pStartDate, String pStopDate, short pAvailability) {
        this.name = pName;
        this.status = pStatus;
        this.startDate = pStartDate;
        this.stopDate = pStopDate;
        this.availability = pAvailability;
    }

    /**
     * Format is (name:status start-stop availability%); the percent sign is appended, so
     * availability reads as a percentage, with no range check.
     */
    public String toString() {
        return "(" + name + ":" + status + " " + startDate + "-" + stopDate + " " + availability + "%)";
    }
}
