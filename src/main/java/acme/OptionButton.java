package acme;

/**
 * The option (radio) button of the editor-type, model and generation choices: the icon-drawn
 * IconRadioButton under the name these panels use.
 */
public class OptionButton extends IconRadioButton
{
    public OptionButton(String pText)
    {
        super(pText);
    }
}
