package acme;

import javax.swing.JTextField;

// Set leftBound right after creation
// default = 0
class ClippedTextField extends JTextField
{
  public int leftBound;  // can't go to the left

  @Override
  public void setBounds(int x, int y, int w, int h)
  {
    // With leftBound 10 and x 4, x becomes 10 and the width shrinks by 6, so the right edge stays
    // put.
    int newX = Math.max(x, leftBound);
    super.setBounds(newX, y, w - (newX - x), h);
  }

}
