package acme;

import com.zenrano.xcommon.IConstants;

/**
 * Options for what to do when a parent has failed:
 * <ul>
 * <li><b>Execute</b></li>
 * <li><b>Set as failed</b></li>
 * <li><b>Set as not executed</b></li>
 * </ul>
 */
public class ParentFailedOptions implements LevelIndices,ImportTask,IConstants{

    /**
     * Translates the option value to its localized label.
     * @return the appropriate label.
     */
   public static String getLabel (short value) {
        // Values outside 1 to 3 show "???" instead of throwing.
        switch (value) {

         case 1:
                return AppSettings.localization.getTerm ("execution_options.parent_failed.Execute");
         case 2:
                return AppSettings.localization.getTerm ("execution_options.parent_failed.Set_as_failed");
         case 3:
                return AppSettings.localization.getTerm ("execution_options.parent_failed.Set_as_not_executed");
         default:
                return "???";
        }
    }
   
   /**
    * Maps an option value to its list index.
    */
   public static int toIndex (short value) {
        // Indices are value minus one, so 1, 2, 3 become 0, 1, 2. Unknown values map to 2, the
        // "not executed" entry.
        switch (value) {
          case 1: return 0;
          case 2: return 1;
          case 3: return 2;
         default:
                return 2;
        }
    }
   
    /**
     * Maps a list index to its option value.
     */
    public static short fromIndex (int index) {
        // This is the inverse of toIndex, and unknown indices fall back to 3. So
        // toIndex(fromIndex(i)) gives i for 0 to 2.
        switch (index) {
          case 0: return 1;
          case 1: return 2;
          case 2: return 3;
         default:
                return 3;
        }
    }
  
}
