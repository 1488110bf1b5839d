/*
 * Raw Comparator subtype that declares no members of its own.
 */
package acme;

import java.util.Comparator;

public interface NodeComparator4
    extends Comparator
{
}
