package acme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Swaps the icon of an icon-only button while the mouse is over it: the focus icon on entering,
 * back to the no-focus icon on leaving.
 */
public class FilterIconHoverListener extends MouseAdapter
{
	private final AbstractButton button;
	private final Icon noFocusIcon;
	private final Icon focusIcon;

	public FilterIconHoverListener(AbstractButton pButton, Icon pNoFocusIcon, Icon pFocusIcon)
	{
		button = pButton;
		noFocusIcon = pNoFocusIcon;
		focusIcon = pFocusIcon;
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		if (button.isEnabled()) {
			button.setIcon(focusIcon);
		}
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		button.setIcon(noFocusIcon);
	}
}
