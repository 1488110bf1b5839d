/*
 * Holds an int grid for subclasses to fill and prints it row by row. Every row is printed using
 * the width of row 0, so an empty grid throws.
 */
package acme;

public abstract class AbstractIntMatrix {
  protected int [][]matrix;
  protected int [] values;
  public void printMatrix(){
    for (int i=0; i<matrix.length; i++){
      for (int j=0; j<matrix[0].length; j++){
        System.out.print(" "+matrix[i][j]);
      }
      System.out.println();
    }
  }
  public void reset(){

  }
  public boolean isDirty(){
    return false;
  }
  public int[][] getMatrix(){
    return matrix;
  }
  public int getColumnCount(){
    return matrix[0].length;
  }
  public int getRowCount(){
    return matrix.length;
  }
  public long getScale(){
    return 1;
  }
}
