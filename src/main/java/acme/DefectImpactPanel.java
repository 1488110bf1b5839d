/*
 * Builds a tabbed view of what a defect impacts or is linked with, with one tab for each non-null
 * source panel in a fixed order: SUTs, requirements, specifications, tests, campaign sessions,
 * exploratory sessions. Each tab shows an HTML label stating the count taken from that panel's
 * getLevel, and below it the panel's own content when that count is above zero. The finished tabs
 * go into the inherited mainPanel. The selected tab position is shared through
 * AppContext.defectImpactTabIndex, which stateChanged writes and the constructor reads back, so a
 * later panel reopens on the same tab position.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own ChangeListener so that tab switches can be written back to the shared index
 * without a separate listener object.
 */
public class DefectImpactPanel extends BasePanel implements ChangeListener
{
   /** Constructor DefectImpactPanel */

   public DefectImpactPanel(ResultsTabsPanel ownerPanel, String name, SutTreeDisplayPanel sutPanel, SelectedNodesPanel requirementPanel, SelectableTreePanel2 specificationPanel, SutTestPanel testPanel, DisplayCampaignPanel campaignSessionPanel, ExploratorySessionList exploratorySessionPanel)
   {
      // Any of the six source panels may be null, and a null panel simply produces no tab, so the
      // panel ends up with zero to six tabs and each tab's position depends on which panels were
      // given.
      super(ownerPanel);
      CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp cvg def  ]  ", "disp panel list constructed");
      JTabbedPane tabs = new JTabbedPane();
      tabs.setFont(AppSettings.normalPlainFont);
      tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
      tabs.setBorder(AppSettings.cellBorder);
      // These scratch variables are shared by all six blocks below; each block reassigns every one
      // of them before use, so nothing carries over from one tab to the next.
      JPanel panel;
      JLabel label;
      StringBuffer buf;
      JPanel mainPane;
      // SUT tab; the five blocks after it repeat the same steps with their own panel, localization
      // keys and tab title.
      if(sutPanel != null)
      {
         buf = new StringBuffer();
         // The style block passes through CStyleUtils.scaleCss with AppContext.scaleX and the
         // configured font size before it is placed in the head, so the label's styling follows
         // the application's scale and font settings.
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         // getLevel is used as the number of related objects and picks the wording: above 1 uses
         // the plural element key, exactly 1 the singular key, and 0 the "not impacting" term with
         // no count; for example, a level of 3 calls getTerm with "element.suts" and "3". A
         // negative level matches no branch, so the label holds only the head and the closing
         // tags.
         if(sutPanel.getLevel() > 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.suts", "" + sutPanel.getLevel()) + "<br/>");
         }
         else if(sutPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.sut", "" + sutPanel.getLevel()) + "<br/>");
         }
         else if(sutPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_impacting", "element.This_defect", "element.sut"));
         }
         buf.append("</body></html>");

         // JLabel renders the text as HTML because it starts with "<html>", which is what lets the
         // style block take effect.
         label = new JLabel(buf.toString());
         label.setFont(AppContext.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         // Pads the message 2 pixels at the top, 8 on the left, 8 at the bottom and 4 on the
         // right.
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         // The message sits at NORTH and the content goes to CENTER, so the listed objects take
         // all the remaining height of the tab.
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         // With a count of zero, only the message is shown; the source panel's content is attached
         // only when there is something to list.
         if(sutPanel.getLevel() > 0)
         {
            mainPane.add(sutPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Suts"));
      }
      if(requirementPanel != null)
      {
         // Requirement tab: same steps as the SUT tab, using the requirement and requirements
         // keys.
         buf = new StringBuffer();
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         if(requirementPanel.getLevel() > 1)
         {
            // For example, a requirement level of 2 passes "element.requirements" and "2" to the
            // impacting term.
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.requirements", "" + requirementPanel.getLevel()) + "<br/>");
         }
         else if(requirementPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.requirement", "" + requirementPanel.getLevel()) + "<br/>");
         }
         else if(requirementPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_impacting", "element.This_defect", "element.requirement"));
         }
         buf.append("</body></html>");

         label = new JLabel(buf.toString());
         label.setFont(AppContext.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         if(requirementPanel.getLevel() > 0)
         {
            mainPane.add(requirementPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Requirements"));
      }
      if(specificationPanel != null)
      {
         // Specification tab: it still uses the "impacting" wording, with the specification and
         // specifications keys.
         buf = new StringBuffer();
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         if(specificationPanel.getLevel() > 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.specifications", "" + specificationPanel.getLevel()) + "<br/>");
         }
         else if(specificationPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_impacting", "element.This_defect", "element.specification", "" + specificationPanel.getLevel()) + "<br/>");
         }
         else if(specificationPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_impacting", "element.This_defect", "element.specification"));
         }
         buf.append("</body></html>");

         label = new JLabel(buf.toString());
         label.setFont(AppContext.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         if(specificationPanel.getLevel() > 0)
         {
            mainPane.add(specificationPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Specifications"));
      }
      if(testPanel != null)
      {
         // Test tab: from here on the wording switches to the "linked_with" and "not_linked_with"
         // terms, describing links rather than impact.
         buf = new StringBuffer();
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         if(testPanel.getLevel() > 1)
         {
            // For example, a test level of 5 passes "element.tests" and "5" to the linked-with
            // term.
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.tests", "" + testPanel.getLevel()) + "<br/>");
         }
         else if(testPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.test", "" + testPanel.getLevel()) + "<br/>");
         }
         else if(testPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_linked_with", "element.This_defect", "element.test"));
         }
         buf.append("</body></html>");

         label = new JLabel(buf.toString());
         label.setFont(AppContext.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         if(testPanel.getLevel() > 0)
         {
            mainPane.add(testPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Tests"));
      }
      if(campaignSessionPanel != null)
      {
         // Campaign session tab, with the same linked-with wording and the campaign session keys.
         buf = new StringBuffer();
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         if(campaignSessionPanel.getLevel() > 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.campaign_sessions", "" + campaignSessionPanel.getLevel()) + "<br/>");
         }
         else if(campaignSessionPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.campaign_session", "" + campaignSessionPanel.getLevel()) + "<br/>");
         }
         else if(campaignSessionPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_linked_with", "element.This_defect", "element.campaign_session"));
         }
         buf.append("</body></html>");

         label = new JLabel(buf.toString());
         label.setFont(AppContext.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         if(campaignSessionPanel.getLevel() > 0)
         {
            mainPane.add(campaignSessionPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Campaign_sessions"));
      }
      if(exploratorySessionPanel != null)
      {
         // Exploratory session tab, the last one in the tab order.
         buf = new StringBuffer();
         buf.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {background: #ffffff; color: black; font-size:11pt; font-family: sans-serif;}\n"
               + "      .highlight_green     {font-weight:bold; font-size:18pt; color:#449A42}\n" + "      .highlight_red       {font-weight:bold; font-size:16pt; color:#C71D15}\n" + "      .highlight_blue      {font-weight:bold; font-size:16pt; color:#148AC8}\n"
               + "      .highlight_orange    {font-weight:bold; font-size:16pt; color:#C66516}\n" + "      .highlight_grey      {font-weight:bold; font-size:16pt; color:#62727A}\n" + "      .highlight_lightgrey {font-weight:bold; font-size:16pt; color:#8B9BA3}\n"
               + "      .highlight_yellow    {font-weight:bold; font-size:16pt; color:#E8CA00}\n" + "   </style>\n") + "</head>\n");
         if(exploratorySessionPanel.getLevel() > 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.exploratory_sessions", "" + exploratorySessionPanel.getLevel()) + "<br/>");
         }
         else if(exploratorySessionPanel.getLevel() == 1)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_linked_with", "element.This_defect", "element.exploratory_session", "" + exploratorySessionPanel.getLevel()) + "<br/>");
         }
         else if(exploratorySessionPanel.getLevel() == 0)
         {
            buf.append(AppContext.localization.getTerm("label.This_object_is_not_linked_with", "element.This_defect", "element.exploratory_session"));
         }
         buf.append("</body></html>");

         label = new JLabel(buf.toString());
         label.setFont(AppSettings.smallPlainFont);
         panel = new JPanel(new BorderLayout());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 8, 8, 4));
         panel.add(label, BorderLayout.CENTER);
         mainPane = new JPanel(new BorderLayout());
         mainPane.add(panel, BorderLayout.NORTH);
         if(exploratorySessionPanel.getLevel() > 0)
         {
            mainPane.add(exploratorySessionPanel.getContentPanel(), BorderLayout.CENTER);
         }
         tabs.add(mainPane, AppContext.localization.getTerm("element.Exploratory_sessions"));
      }
      // mainPanel is not declared in this class, so it is BasePanel's field; assigning it here is
      // what exposes the tabs through the base class.
      mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(AppContext.cellBorder);
      mainPanel.add(tabs, BorderLayout.CENTER);
      // The listener is registered only after every tab has been added, so the automatic selection
      // of the first added tab does not overwrite the shared index; every selection change from
      // here on, including the one just below, writes back.
      tabs.addChangeListener(this);
      try
      {
         // Restores the last tab position. setSelectedIndex throws IndexOutOfBoundsException for
         // an index outside the tab range other than -1, and the empty catch then keeps the first
         // tab selected; for example, a stored 4 with only three tabs built. The index is
         // positional, so if the SUT panel is null, a stored 1 lands on Specifications rather than
         // Requirements.
         tabs.setSelectedIndex(AppContext.defectImpactTabIndex);
      }
      catch(Exception e4)
      {
      }
   }

   /**
    * stateChanged
    * 
    * @param ev  
    */
   @Override
   public void stateChanged(ChangeEvent ev)
   {
      // The cast holds because in this class the listener is registered only on the JTabbedPane
      // built in the constructor; the tab's position, not its identity, is saved for the next
      // panel's constructor.
      AppContext.defectImpactTabIndex = ((JTabbedPane)ev.getSource()).getSelectedIndex();
   }
}
