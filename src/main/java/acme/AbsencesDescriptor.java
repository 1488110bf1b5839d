package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

import java.util.ArrayList;

/** 
 * Descriptor holding a list of absences.
 */
public class AbsencesDescriptor extends CDescriptor {

    // list of absences
    public ArrayList absences;

    /**
     * Keeps the given list reference as is, so changes made by the caller remain visible here.
     */
    public AbsencesDescriptor(ArrayList someAbsences) {
        absences = someAbsences;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, which prints "null" for a null list.
        return "(Absences:" + absences + ")";
    }
}
