/*
 * Lets the user pick a date range with two date choosers inside a titled panel, and exchanges that
 * range as a DatePatternRange of simple date strings. getRange reads both choosers and passes an
 * unset date on as null. setValue fills the start chooser from the range's after string and the
 * end chooser from its before string. The choosers use the application's localization locale when
 * one exists, and US English otherwise.
 */
package acme;

import com.toedter.calendar.JDateChooser;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateFilter implements PanelSource {
   private final JPanel panel;
   private final String title;
   private final JDateChooser endDateChooser;
   private final JDateChooser startDateChooser;

   public DateFilter(String title) {
      this.title = title;

      endDateChooser = new JDateChooser();
      endDateChooser.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
      // The preferred 150 x 20 size is scaled by the global horizontal scale factor through
      // CDimension.
      endDateChooser.setPreferredSize(new CDimension(AppSettings.scaleX, 150, 20));
      endDateChooser.setFont(AppSettings.normalPlainFont);
      startDateChooser = new JDateChooser();
      startDateChooser.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
      startDateChooser.setPreferredSize(new CDimension(AppSettings.scaleX, 150, 20));
      startDateChooser.setFont(AppSettings.normalPlainFont);

      // date format
      if (AppSettings.localization != null) {
         // The locale set on each chooser decides the date format it shows and parses.
         endDateChooser.setLocale(AppSettings.localization.getLocale());
         startDateChooser.setLocale(AppSettings.localization.getLocale());
      } else {
         endDateChooser.setLocale(new Locale("en", "US"));
         startDateChooser.setLocale(new Locale("en", "US"));
      }

      JPanel centralPanel = new JPanel();
      centralPanel.add(new JLabel(AppSettings.localization.getTerm("label.In_between")));
      centralPanel.add(startDateChooser);
      centralPanel.add(new JLabel(AppSettings.localization.getTerm("label.and")));
      centralPanel.add(endDateChooser);

      panel = new JPanel(new BorderLayout());
      // Spaces around the title keep the border line from touching the text.
      panel.setBorder(BorderFactory.createTitledBorder(" " + title + " "));
      panel.add(centralPanel, BorderLayout.WEST);
   }

   public DatePatternRange getRange() {
      // The filter passes itself to the range together with both date strings, either of which may
      // be null.
      return new DatePatternRange(this, getStartDate(), getEndDate());
   }

   private String getStartDate() {
      // Returns null when no date is chosen, so an open-ended range stays distinguishable from a
      // set date.
      if (startDateChooser.getDate() == null) return null;
      return CCalendarUtils.dateToSimpleString(startDateChooser.getDate());
   }

   private String getEndDate() {
      if (endDateChooser.getDate() == null) return null;
      return CCalendarUtils.dateToSimpleString(endDateChooser.getDate());
   }

   @Override
   public JPanel getPanel() {
      return panel;
   }

   /**
    * A non-DatePatternRange argument fails with ClassCastException. A null range, or a null bound,
    * leaves the matching chooser unchanged rather than clearing it.
    */
   public void setValue(Object object) {
      DatePatternRange range = ((DatePatternRange) object);
      if (range != null && range.after != null) startDateChooser.setDate(CCalendarUtils.stringToCalendar(range.after).getTime());
      if (range != null && range.before != null) endDateChooser.setDate(CCalendarUtils.stringToCalendar(range.before).getTime());
   }

}
