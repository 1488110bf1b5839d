/*
 * Holds an index, a name and a label as plain mutable fields, with getters, setters and a toString
 * that joins all three.
 */
package acme;

// ********************************************************************* //
//                                                                       // 
// *** CLASS Configuration ***                 configuration             //
//                                                                       // 
// ********************************************************************* //

public class Configuration {
   
   private int index;
   private String name;
   private String label;
   
   
   /**
    * Defaults to index -1 with a null name and a null label, by chaining to the three-argument
    * constructor.
    */
   public Configuration() {
      this(-1,
         null,
         null);
   }
   
   public Configuration(int index,
      String name,
      String label) {
      
      this.index = index;
      this.name = name;
      this.label = label;
   }
   

   public String getLabel() {
      return label;
   }

   public int getIndex() {
      return index;
   }

   public String getName() {
      return name;
   }

   public void setIndex(int i){
      index = i;
   }
   public void setName(String s){
      name = s;
   }
   public void setLabel(String s){
      label = s;
   }
   
   /**
    * Joins the fields with slashes: index 3, name "a" and label "b" give "configuration 3/a/b".
    * The defaults give "configuration -1/null/null", because string concatenation prints null as
    * "null".
    */
   public String toString() {
      return "configuration " + index 
         + "/" + name  
         + "/" + label ;
      
   }
   
   // ---- End class Configuration ------------------------------------------
   
} // Configuration
