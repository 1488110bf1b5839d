/*
 * Mouse listener that gives a button a hover effect by setting its hover icon on enter and its
 * default icon on exit. Press, release and click only trace.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

//#############################################################################
public class ToolbarButtonIconSwitcher
implements ImportTask, MouseListener
{   
    /**
     * May be null, in which case the enter and exit handlers skip setting the icon.
     */
    private final AbstractButton button;
    private final ImageIcon defaultIcon;
    private final ImageIcon hoverIcon;

    //------------------------------------------------------------------------
    public ToolbarButtonIconSwitcher(AbstractButton pButton, ImageIcon pDefaultIcon, ImageIcon pHoverIcon){
        // Passes null as the disabled icon, which leaves the button's own disabled icon as it is.
        this(pButton,pDefaultIcon,pHoverIcon,null);
    }
    //------------------------------------------------------------------------
    public ToolbarButtonIconSwitcher(AbstractButton pButton, ImageIcon pDefaultIcon, ImageIcon pHoverIcon, ImageIcon pDisabledIcon){
        button = pButton;
        defaultIcon = pDefaultIcon;
        hoverIcon = pHoverIcon;
        // The disabled icon is set once here, while the normal icon is not changed until the mouse
        // first leaves the button.
        if( pDisabledIcon != null ){ button.setDisabledIcon(pDisabledIcon); }
    }
    //------------------------------------------------------------------------
    @Override
    public void mousePressed(MouseEvent e){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "mousePressed()" );
    }
    //------------------------------------------------------------------------
    @Override
    public void mouseReleased(MouseEvent e){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "mouseReleased()" );
    }
    //------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "mouseClicked()" );
    }
    //------------------------------------------------------------------------
    @Override
    public void mouseEntered(MouseEvent e){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "mouseEntered()" );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "- button: "+button );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "- icon:    "+hoverIcon );
        // A null hoverIcon here removes the button's icon while the mouse is over it.
        if( button != null ){ button.setIcon(hoverIcon); }
    }
    //------------------------------------------------------------------------
    @Override
    public void mouseExited(MouseEvent e){
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "mouseExited()" );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "- button: "+button );
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[toolbar lst   ]  ", "- icon:    "+defaultIcon );
        // Puts back the default icon given at construction, not whatever icon the button had
        // before.
        if( button != null ){ button.setIcon(defaultIcon); }
    }
}
