package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Verifier rejecting numbers outside the bounds of the owning editor
 */
class BoundedNumberVerifier extends InputVerifier {

   final NodeValueCellEditor owner;

   /**
    * Default constructor
    * 
    * @param r
    *           the editor holding the bounds
    */
   public BoundedNumberVerifier(NodeValueCellEditor r) {
      super();
      owner = r;
   }

   @Override
   public boolean shouldYieldFocus(JComponent input) {
      // On failure the error is shown and focus stays in the field.
      boolean okay = verify(input);
      if (!okay) {
         // display input validation error
         input.setInputVerifier(null);
         CUtils.showErrorMessage(
               owner.textField.getParent().getParent(), // dialog tho the parents of the editor!
               AppContext.localization.getTerm("error.title.Invalid_number"),
               AppContext.localization.getTerm("error.content.Invalid_bounded_number"),
               AppContext.localization.getTerm("error.resolution.Set_valid_bounded_number", "" + owner.minValue,
                     "" + owner.maxValue), 0);
         input.setInputVerifier(this);
      }
      return okay;
   }

   @Override
   public boolean verify(JComponent input) {
      if (input instanceof JTextField) {
         try {
             // Text that is not an integer, including values beyond int range, throws and is
             // rejected. The bounds are inclusive: with min 1 and max 10, both 1 and 10 pass.
             int editedValue = Integer.parseInt(((JTextField) input).getText());
             if (editedValue >= owner.minValue && editedValue <= owner.maxValue) {
                 return true;
             }
         }
         catch (Exception e) {
             // swallow expected exception
             return false;
         }
         return false;
      }
      // Components other than text fields are never checked and always pass.
      return true;
   }
}
