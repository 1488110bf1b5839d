package acme;

import com.zenrano.xcommon.type.descriptor.CDescriptor;

/**
 * Quick struct to manage status counts. not very elegant but does the trick.
 *
 */
public class StatusCounts extends CDescriptor
{
  /**
   * The index passed to increment() maps to these fields as 1 to first, 2 to second, 3 to third, 4
   * to fifth, and any other value to fourth.
   */
  public int firstCount;
  public int secondCount;
  public int thirdCount;
  public int fourthCount;
  public int fifthCount;

  // Constructor
  public StatusCounts()
  {
    this(0, 0, 0, 0, 0);
  }

  // Constructor
  public StatusCounts(int first, int second, int third, int fourth, int fifth)
  {
    firstCount = first;
    secondCount = second;
    thirdCount = third;
    fourthCount = fourth;
    fifthCount = fifth;
  }

  /**
   * Get the total count.
   * @return the total count
   */
  public int total()
  {
    return firstCount + secondCount + thirdCount + fourthCount + fifthCount;
  }

  /**
   * Get the first percentage.
   * @return the first percentage
   */
  public int firstPercent()
  {
    // Integer division truncates before Math.ceil, so ceil has no effect. For example, 1 of 3
    // gives 33, and the five percentages can add up to less than 100. A zero total gives 0.
    return total() > 0 ? (int) ((short) Math.ceil((firstCount * 100 / total()))) : 0;
  }

  /**
   * Get the second percentage.
   * @return the second percentage
   */
  public int secondPercent()
  {
    return total() > 0 ? (int) ((short) Math.ceil((secondCount * 100 / total()))) : 0;
  }

  /**
   * Get the third percentage.
   * @return the third percentage
   */
  public int thirdPercent()
  {
    return total() > 0 ? (int) ((short) Math.ceil((thirdCount * 100 / total()))) : 0;
  }

  /**
   * Get the fourth percentage.
   * @return the fourth percentage
   */
  public int fourthPercent()
  {
    return total() > 0 ? (int) ((short) Math.ceil((fourthCount * 100 / total()))) : 0;
  }

  /**
     * Get the fifth percentage.
     * @return the fifth percentage
     */
  public int fifthPercent()
  {
    return total() > 0 ? (int) ((short) Math.ceil((fifthCount * 100 / total()))) : 0;
  }

  /**
     * Increment the count for the given index. Will update the internal
     * values.
     * @param statusIndex: the index of the count to increment
     */
  public void increment(short statusIndex)
  {
    switch (statusIndex)
    {
      case 1:
      {
        firstCount++;
        break;
      }
      case 2:
      {
        secondCount++;
        break;
      }
      case 3:
      {
        thirdCount++;
        break;
      }
      case 4:
      {
        // Index 4 goes to fifthCount, not fourthCount. Every unlisted index, including 0 and 5,
        // goes to fourthCount.
        fifthCount++;
        break;
      }
      default:
      {
        fourthCount++;
        break;
      }
    }
  }

  /**
     * Add the counts of the given descriptor into this one.
     * @param that: the object that contains the counts to add
     */
  public void add(StatusCounts that)
  {
    this.firstCount += that.firstCount;
    this.secondCount += that.secondCount;
    this.thirdCount += that.thirdCount;
    this.fourthCount += that.fourthCount;
    this.fifthCount += that.fifthCount;
  }

  /**
     * Gives a String representation of this object.
     * @return a String representation of this object.
     */
  @Override
  public String toString()
  {
    return "(" + firstCount + "/" + secondCount + "/" + thirdCount + "/" + fourthCount + "/" + fifthCount + ")";
  }
}
