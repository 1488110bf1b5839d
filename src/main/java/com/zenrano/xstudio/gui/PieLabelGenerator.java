package com.zenrano.xstudio.gui;

import java.text.AttributedString;

import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.data.general.PieDataset;
import org.jfree.util.PublicCloneable;

/**
 * This label generator sets labels that contain the category name and value as
 * an integer.
 * 
 */
class PieLabelGenerator implements PieSectionLabelGenerator, PublicCloneable
{

   public String generateSectionLabel(PieDataset dataset, Comparable key)
   {
      String categoryName = key.toString();
      Number value = dataset.getValue(key);
      String result = null;

      // Sections whose value truncates to zero get no label, so a value of 0.4 is hidden, as is a
      // null return for zero.
      if (value.intValue() != 0)
      {
         // The value is shown truncated, so 3.7 renders as "Category: 3".
         result = categoryName + ": " + value.intValue();
      }
      return result;
   }

   public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key)
   {
      String categoryName = key.toString();
      Number value = dataset.getValue(key);
      String result = null;

      if (value.intValue() != 0)
      {
         // Unlike the plain label, this prints the raw Number, so 3.7 renders as "Category: 3.7".
         result = categoryName + ": " + dataset.getValue(key);
      }
      // sections with a zero value get no label
      return result == null ? null : new AttributedString(result);
   }

   // the plot clones its label generator when a chart is copied (the report exports copies)
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }

}
