/*
 * Builds a read-only, scrollable view of the license and plugin state, entirely in the
 * constructor. A header shows an encoded form of the system report. Below it, one enabled license
 * tier is taken from the plugin version table, or a red warning appears when no tier key is
 * present, and one disabled tier is taken from the user session table. Every other key of each
 * table is then listed under an "Enabled plugins" or "Disabled plugins" heading, with disabled
 * entries shown in red. The text is fixed when the labels are created, so later changes to either
 * table do not reach an existing panel.
 */
package acme;

import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicensePanel
{
    private final JScrollPane scrollPane;

    public LicensePanel()
    {
        JPanel pnl_header = new JPanel(new BorderLayout());
        pnl_header.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel lbl_header = new JLabel("<html><body><b><u>Identification:</u></b></body></html>");
        pnl_header.add(lbl_header, BorderLayout.NORTH);
        // The system report is passed through Base64Codec.c and then rendered by
        // CConversionUtils.byteArrayToByteArrayString before it is shown.
        JTextArea txt_mid = new JTextArea(CConversionUtils.byteArrayToByteArrayString(Base64Codec.c(AppContext.getSystemReport())));
        txt_mid.setEditable(false);
        txt_mid.setLineWrap(true);
        // With word wrapping off, lines break at any character, so a long unbroken string still
        // fits the panel width instead of running past it.
        txt_mid.setWrapStyleWord(false);
        txt_mid.setFont(AppContext.smallPlainFont);
        pnl_header.add(txt_mid, BorderLayout.CENTER);

        JPanel pnl_main = new JPanel();
        // PAGE_AXIS stacks the components top to bottom, so the order of the add calls below is
        // the display order.
        pnl_main.setLayout(new BoxLayout(pnl_main , BoxLayout.PAGE_AXIS));
        pnl_main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // main licensed applications:

        if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
        {
            // Only the first license found is shown, checked in this order: ZENRANO_ALM,
            // SUPPORT_PLATINUM, SUPPORT_GOLD, SUPPORT_SILVER, NO_AD; lower tiers are hidden when a
            // higher one is present.
            pnl_main.add(new JLabel("<html><body><big><u>"+AppContext.appName+" ZENRANO ALM:</u></big></body></html>"));
            // A rigid area follows each block to keep a fixed gap between entries.
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><b><u>Enabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("ZENRANO_ALM"));
            // The value stored under the key is cast to String, so a non-String value would throw
            // ClassCastException here.
            pnl_main.add(new JLabel((String)AppContext.pluginVersions.get("ZENRANO_ALM")));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else if (AppContext.pluginVersions.get("SUPPORT_PLATINUM") != null)
        {
            pnl_main.add(new JLabel("<html><body><big><u>"+AppContext.appName+" Enterprise:</u></big></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><b><u>Enabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("SUPPORT_PLATINUM"));
            pnl_main.add(new JLabel((String)AppContext.pluginVersions.get("SUPPORT_PLATINUM")));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.pluginVersions.get("SUPPORT_GOLD") != null)
        {
            pnl_main.add(new JLabel("<html><body><big><u>"+AppContext.appName+" Business:</u></big></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><b><u>Enabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("SUPPORT_GOLD"));
            pnl_main.add(new JLabel((String)AppContext.pluginVersions.get("SUPPORT_GOLD")));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.pluginVersions.get("SUPPORT_SILVER") != null)
        {
            pnl_main.add(new JLabel("<html><body><big><u>"+AppContext.appName+" Professional:</u></big></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><b><u>Enabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("SUPPORT_SILVER"));
            pnl_main.add(new JLabel((String)AppContext.pluginVersions.get("SUPPORT_SILVER")));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.pluginVersions.get("NO_AD") != null)
        {
            // Unlike the tiers above, NO_AD gets no product heading, only the license label.
            pnl_main.add(new JLabel("<html><body><b><u>Enabled license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("NO_AD"));
            pnl_main.add(new JLabel((String)AppContext.pluginVersions.get("NO_AD")));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else
        {
            // With no tier key present, this red warning takes the place of the license block. The
            // disabled-license and plugin sections below are still built.
            pnl_main.add(new JLabel("<html><body><font color=\"red\"><b><u>This version is at risk - NOT commercially supported!!!</u></b></font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }

        // The disabled chain reads userSessions and is independent of the enabled chain, so an
        // enabled tier and a disabled tier can both appear. With no else branch, nothing is added
        // when none of the five keys is present.
        if (AppContext.userSessions.get("ZENRANO_ALM") != null)
        {
            pnl_main.add(new JLabel("<html><body><b><u>Disabled license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">ZENRANO_ALM</font></body></html>"));
            // The session value is placed inside HTML in a red font, marking the license as
            // disabled.
            pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get("ZENRANO_ALM")+"</font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else if (AppContext.userSessions.get("SUPPORT_PLATINUM") != null)
        {
            pnl_main.add(new JLabel("<html><body><b><u>Disabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">SUPPORT_PLATINUM</font></body></html>"));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get("SUPPORT_PLATINUM")+"</font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.userSessions.get("SUPPORT_GOLD") != null)
        {
            pnl_main.add(new JLabel("<html><body><b><u>Disabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">SUPPORT_GOLD</font></body></html>"));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get("SUPPORT_GOLD")+"</font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.userSessions.get("SUPPORT_SILVER") != null)
        {
            pnl_main.add(new JLabel("<html><body><b><u>Disabled support license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">SUPPORT_SILVER</font></body></html>"));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get("SUPPORT_SILVER")+"</font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }
        else  if (AppContext.userSessions.get("NO_AD") != null)
        {
            pnl_main.add(new JLabel("<html><body><b><u>Disabled license:</u></b></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">NO_AD</font></body></html>"));
            pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get("NO_AD")+"</font></body></html>"));
            pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        }

        // empty line; optional plugins follow:
        pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
        // visited stays true until the first non-tier key is found, so the heading is added at
        // most once and is skipped entirely when no such key exists. For keys {SUPPORT_GOLD, X,
        // Y}, the loop adds the heading once, then X and Y.
        boolean visited=true;
        for (Enumeration e= AppContext.pluginVersions.keys();e.hasMoreElements();)
        {
            String s = (String)e.nextElement();
            // The five tier keys are skipped because the chain above already showed them.
            // QALMED_LICENSE is skipped as well, so it is not displayed anywhere on this panel.
            if (!s.equals("ZENRANO_ALM") &&
                    !s.equals("SUPPORT_PLATINUM") &&
                    !s.equals("SUPPORT_GOLD") &&
                    !s.equals("SUPPORT_SILVER") &&
                    !s.equals("NO_AD") &&
                    !s.equals("QALMED_LICENSE"))
            {
                if (visited)
                {
                    visited = false;
                    pnl_main.add(new JLabel("<html><body><b><u>Enabled plugins:</u></b></body></html>"));
                    pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
                }
                pnl_main.add(new JLabel("<html><body>"+s+"</body></html>"));
                pnl_main.add(new JLabel((String)AppContext.pluginVersions.get(s)));
                pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            }
        }

        // Reset so the disabled-plugin heading is decided independently of the enabled list.
        visited = true;
        for (Enumeration e= AppContext.userSessions.keys();e.hasMoreElements();)
        {
            String s = (String)e.nextElement();
            if (!s.equals("ZENRANO_ALM") &&
                    !s.equals("SUPPORT_PLATINUM") &&
                    !s.equals("SUPPORT_GOLD") &&
                    !s.equals("SUPPORT_SILVER") &&
                    !s.equals("NO_AD") &&
                    !s.equals("QALMED_LICENSE"))
            {
                if (visited)
                {
                    visited = false;
                    pnl_main.add(new JLabel("<html><body><b><u>Disabled plugins:</u></b></body></html>"));
                    pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
                }
                // Disabled plugin names and values are wrapped in a red font to set them apart
                // from the enabled list.
                pnl_main.add(new JLabel("<html><body><font color=\"red\">"+s+"</font></body></html>"));
                pnl_main.add(new JLabel("<html><body><font color=\"red\">"+(String)AppContext.userSessions.get(s)+"</font></body></html>"));
                pnl_main.add(Box.createRigidArea(new CDimension(AppContext.scaleX,1,10)));
            }
        }

        // The header goes on top and the license list below it. The scroll pane lets a long list
        // of plugins be scrolled.
        JPanel tmp = new JPanel(new BorderLayout());
        tmp.add(pnl_header, BorderLayout.NORTH);
        tmp.add(pnl_main, BorderLayout.CENTER);
        scrollPane =  new JScrollPane(tmp);
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }
}
