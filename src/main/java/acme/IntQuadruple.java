/*
 * Plain holder of four package-visible int fields, with no behaviour.
 */
package acme;

class IntQuadruple {
   int first;
   int second;
   int third;
   int fourth;
}
