/*
 * Lists every combination of per-position choices as matrix rows, counted in a mixed radix where
 * position c runs from 0 to values[c]-1. The constructor sizes the matrix from the product of
 * values, and reset fills it.
 */
package acme;

public class CombinationGenerator extends AbstractIntMatrix
{protected int combinationCount=1;
 protected boolean overflow=false;

	public CombinationGenerator(int[] values) {
		super();
		this.values = values;
		
		int vc=1;
		for (int i=0;i<values.length;i++)
		{
				vc *= values[i];
				// Stops at Short.MAX_VALUE, keeping the last product that fit as the count;
				// isDirty then reports true.
				if (vc>Short.MAX_VALUE)
				{overflow=true;
				 break;
				}
				
				combinationCount = vc;
		}
			
			System.out.println("Total number of combinations: " + combinationCount);
	
			matrix = new int[combinationCount][values.length];
	
	}


	@Override
	public void reset()
	{
		for (int c=0; c < values.length; c++)
		{
			int mv =  values[c];
			
			// Each digit repeats for the product of the later radices: for {2,3}, column 0 is
			// 0,0,0,1,1,1 and column 1 is 0,1,2,0,1,2.
			int expPosReq = 1;
			for (int m=c+1; m < values.length; m++)
				expPosReq *= values[m];
				
			int i = 0;
			int l = 0;
			while (i<combinationCount)
			{
				for (int k=0; k<expPosReq; k++)
				{
					matrix[i][c] = l;	
					i++;
				}
				l = (l>=mv-1) ? 0 : l+1 ;
			}
		}
		
	}


	@Override
	public long getScale() {
		return combinationCount;
	}


	@Override
	public boolean isDirty() {
		return overflow;
	}


	
}
