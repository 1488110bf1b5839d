/*
 * Constant tables of short values kept as interface fields: three boxed Short arrays of five, five
 * and three entries, and two primitive short arrays of three and four entries, each counting up
 * from 10 in steps of ten.
 */
package acme;

public interface DefectDataSource{

   public final static Short[] LEVELS_LONG = {
                                     (short) 10,
                                     (short) 20,
                                     (short) 30,
                                     (short) 40,
                                     (short) 50};

   /**
    * LEVELS_ALT holds the same five values as LEVELS_LONG but is a separate array object, so
    * changing an element of one leaves the other as it was.
    */
   public final static Short[] LEVELS_ALT  = {
                                     (short) 10,
                                     (short) 20,
                                     (short) 30,
                                     (short) 40,
                                     (short) 50};

   public final static Short[] LEVELS_SHORT = {
                                              (short) 10,
                                              (short) 20,
                                              (short) 30};

   /**
    * The primitive arrays hold short values rather than Short objects, so their elements can't be
    * null and need no unboxing.
    */
   public final static short[] PRIORITIES_SHORT = new short[]{
                                                 10,
                                                 20,
                                                 30};

   public final static short[] PRIORITIES_LONG = new short[]{
                                                 10,
                                                 20,
                                                 30,
                                                 40};


}
