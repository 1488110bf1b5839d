/*
 * Interface adding a text label and integer id to ExecutionStatistics.
 */
package acme;

public interface LabeledItem2 extends ExecutionStatistics {
   String getLabel();

   int getId();
}
