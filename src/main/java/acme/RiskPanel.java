/*
 * Lets the user set usage, complexity, maturity and impact on sliders from 1 to 5 and shows the
 * resulting risk. The first three factors are combined by configured weights into a read-only
 * probability slider running from 100 to 500. The risk is that probability times impact, drawn by
 * a RiskLabel. Slider changes reach stateChanged, which calls updateProbability or updateRisk, and
 * updateProbability always ends by calling updateRisk so both shown values stay in step. Submit
 * hands the four factors and the risk to the RiskFieldPanel of the owning requirement form, while
 * cancel closes the panel without passing anything back.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.RiskLabel;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to compute a risk.
 */
public class RiskPanel extends ResultsTabsPanel implements ChangeListener
{
   // actual setup
   private final short             usageValue;
   private final short             complexityValue;
   private final short             maturityValue;
   private final short             impactValue;
   /**
    * Last product computed by updateRisk, from 100 (probability 100, impact 1) to 2500 (500 times
    * 5); submit passes it on unchanged.
    */
   private int                     riskValue;

   protected ControlBar        buttons;

   /**
    * Form whose owner decides, in submit, which requirement panel receives the result.
    */
   FormPanel                parent;

   // components
   JSlider                     usageSlider;
   JSlider                     complexitySlider;
   JSlider                     maturitySlider;
   /**
    * Disabled slider used only as a display; its value is set solely by updateProbability.
    */
   JSlider                     probabilitySlider;
   JSlider                     impactSlider;

   JLabel                      usageLabel;
   JLabel                      complexityLabel;
   JLabel                      maturityLabel;
   JLabel                      probabilityLabel;
   JLabel                      impactLabel;
   JPanel                      usagePanel;
   JPanel                      complexityPanel;
   JPanel                      maturityPanel;
   JPanel                      probabilityPanel;
   JPanel                      impactPanel;

   /**
    * Shows riskValue; refreshed by updateRisk through setRisk.
    */
   RiskLabel                   riskIndicator;

   JPanel                      gridPanel;

   /**
    * Constructor with all attributes as main parameters.
    */
   public RiskPanel(FormPanel parent, short usage, short complexity, short maturity, short impact)
   {
      this.parent = parent;
      this.usageValue = usage;
      this.complexityValue = complexity;
      this.maturityValue = maturity;
      this.impactValue = impact;

      this.buttons = new ControlBar(0L + 1L + 2L, this);
      // The submit button is relabelled with the return term, since submit writes the values back
      // to the form and closes the panel.
      this.buttons.getSubmitButton().setText(AppSettings.localization.getTerm("button.return"));

      this.usageSlider = new JSlider();
      this.complexitySlider = new JSlider();
      this.maturitySlider = new JSlider();
      this.probabilitySlider = new JSlider();
      this.impactSlider = new JSlider();

      this.usageLabel = new JLabel(
            "<html><p align=right>" + AppSettings.localization.getTerm("label.risk.usage.question")
                  + "</p></html>");
      this.usageLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      this.complexityLabel = new JLabel(
            "<html><p align=right>" + AppSettings.localization.getTerm("label.risk.complexity.question")
                  + "</p></html>");
      this.complexityLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      this.maturityLabel = new JLabel("<html><p align=right>"
            + AppSettings.localization.getTerm("label.risk.maturity.question") + "</p></html>");
      this.maturityLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      this.probabilityLabel = new JLabel(
            "<html><p align=right>" + AppSettings.localization.getTerm("label.risk.probability.question")
                  + "</p></html>");
      this.probabilityLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      this.probabilityLabel.setForeground(IConstantsStyle.COLOR_BORDER_ENABLED);
      this.impactLabel = new JLabel(
            "<html><p align=right>" + AppSettings.localization.getTerm("label.risk.impact.question")
                  + "</p></html>");
      this.impactLabel.setHorizontalAlignment(SwingConstants.TRAILING);

      this.usagePanel = new JPanel();
      this.complexityPanel = new JPanel();
      this.maturityPanel = new JPanel();
      this.probabilityPanel = new JPanel();
      this.impactPanel = new JPanel();

      configureSlider(this.usageSlider, AppSettings.localization.getTerm("label.risk.usage.minimum"),
            AppSettings.localization.getTerm("label.risk.usage.maximum"), usage, 1, 5, true);
      configureSlider(this.complexitySlider,
            AppSettings.localization.getTerm("label.risk.complexity.minimum"),
            AppSettings.localization.getTerm("label.risk.complexity.maximum"), complexity, 1, 5, true);
      configureSlider(this.maturitySlider,
            AppSettings.localization.getTerm("label.risk.maturity.minimum"),
            AppSettings.localization.getTerm("label.risk.maturity.maximum"), maturity, 1, 5, true);
      // The initial 100 is overwritten by updateProbability at the end of the constructor; passing
      // false makes the slider read-only, with its label keys and tick spacing scaled by 100.
      configureSlider(this.probabilitySlider,
            AppSettings.localization.getTerm("label.risk.probability.minimum"),
            AppSettings.localization.getTerm("label.risk.probability.maximum"), 100, 100, 500, false);
      configureSlider(this.impactSlider,
            AppSettings.localization.getTerm("label.risk.impact.minimum"),
            AppSettings.localization.getTerm("label.risk.impact.maximum"), impact, 1, 5, true);

      // create the main panel
      MigLayout layout = new MigLayout(
            "wrap 5, insets 0, gapx " + AppSettings.scaleX * 4 + ", gapy " + AppSettings.scaleX * 8
                  + "",
            "[fill][fill, grow][" + AppSettings.scaleX * 30 + ":" + AppSettings.scaleX * 30 + ":"
                  + AppSettings.scaleX * 30 + "][fill][fill, grow]", "[]"); 
      // Five columns per row (wrap 5): label, growing slider, a brace column fixed at 30 times
      // scaleX, probability label and growing probability slider; gaps are also scaled by
      // AppSettings.scaleX.
      this.gridPanel = new JPanel(layout);
      this.gridPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 12, 4));
      this.gridPanel.add(this.usageLabel, "growy");
      this.gridPanel.add(this.usageSlider, "");
      JLabel jl = new JLabel(ElementIconLoader.getPreloadedIcon("VERTICAL_RIGHT_BRACE"));
      // The brace, probability label and probability slider each span three rows, so the
      // complexity and maturity rows added next fill only the first two columns and the brace
      // joins the three factors that feed the probability.
      this.gridPanel.add(jl, "spany 3, width " + (int) (AppSettings.scaleX * 40));
      this.gridPanel.add(this.probabilityLabel, "spany 3, center");
      this.gridPanel.add(this.probabilitySlider, "spany 3, center");
      this.gridPanel.add(this.complexityLabel, "growy");
      this.gridPanel.add(this.complexitySlider, "");
      this.gridPanel.add(this.maturityLabel, "growy");
      this.gridPanel.add(this.maturitySlider, "");
      // Impact starts the fourth row, below the spanned cells, outside the brace because it does
      // not enter the probability.
      this.gridPanel.add(this.impactLabel, "growy");
      this.gridPanel.add(this.impactSlider, "growy");

      {
         // An empty label spanning the last three columns completes the impact row, so the arrow
         // and the risk indicator each start a fresh row spanning all five columns.
         this.gridPanel.add(new JLabel(), "spanx 3, growy");
      }
      {
         JLabel jl2 = new JLabel(ElementIconLoader.getPreloadedIcon("BIG_DOWN_ARROW"));
         this.gridPanel.add(jl2, "spanx 5, growy");
      }
      {
         this.riskIndicator = new RiskLabel(10);
         this.riskIndicator.setHorizontalAlignment(SwingConstants.CENTER);
         this.gridPanel.add(this.riskIndicator, "spanx 5, growy");
      }

      final HeaderBar headerLabel = new HeaderBar(
         AppSettings.localization.getTerm("label.risk.header"));

      this.core = new JPanel(new BorderLayout());
      this.core.setOpaque(false);
      this.core.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      this.core.add(headerLabel, BorderLayout.NORTH);
      this.core.add(this.gridPanel,  BorderLayout.CENTER);
      this.core.add(this.buttons.getButtonPanel(),  BorderLayout.SOUTH);

      // Runs once before any listener is attached, so the indicator shows a value from the start
      // and the setValue calls made in configureSlider above reach no listener of this panel.
      updateProbability();

      // assign self to listen on value change
      this.usageSlider.addChangeListener(this);
      // The probability slider is not registered, so the setValue in updateProbability triggers no
      // further recomputation.
      this.complexitySlider.addChangeListener(this);
      this.maturitySlider.addChangeListener(this);
      this.impactSlider.addChangeListener(this);
   }

   //
   // utility methods
   //

   /**
    * Configures parameters fo a slider.
    * 
    * @param slider
    *           slider to configure
    * @param lowLabel
    *           text for low label
    * @param highLabel
    *           text for high label
    * @param value
    *           value to set slider to
    * @param min
    *           minimum value
    * @param max
    *           maximum value
    * @param enabled
    *           whether or not slide should be editable
    */
   private void configureSlider(JSlider slider, String lowLabel, String highLabel, int value, int min,
                                int max, boolean enabled)
   {
      // Builds a five-entry label table in which only the two end labels carry text, colored for
      // minimum and maximum; the three middle labels are empty, so the inner ticks show no
      // caption.
      final CDimension SLIDER_LABEL_SIZE = new CDimension(AppSettings.scaleX, 80, 20);
      JLabel labels[] = new JLabel[5];
      labels[0] = new JLabel(lowLabel);
      labels[0].setPreferredSize(SLIDER_LABEL_SIZE);
      labels[0].setHorizontalAlignment(SwingConstants.CENTER);
      labels[0].setForeground(IConstantsStyle.COLOR_SLIDER_LABEL_RISK_MIN);
      labels[1] = new JLabel();
      labels[2] = new JLabel();
      labels[3] = new JLabel();
      labels[4] = new JLabel(highLabel);
      labels[4].setPreferredSize(SLIDER_LABEL_SIZE);
      labels[4].setHorizontalAlignment(SwingConstants.CENTER);
      labels[4].setForeground(IConstantsStyle.COLOR_SLIDER_LABEL_RISK_MAX);
      Hashtable labelTable = new Hashtable();
      // Keys must match the slider's range for labels to appear: 1 to 5 for editable sliders,
      // while for the disabled probability slider each key is multiplied by 100, giving 100, 200,
      // 300, 400 and 500.
      for (int i = 0; i < labels.length; i++)
      {
         int key = i + 1;
         if (!enabled)
         {
            key *= 100;
         }
         labelTable.put(key, labels[i]);
      }
      slider.setLabelTable(labelTable);

      slider.setMinimum(min);
      slider.setMaximum(max);
      slider.setValue(value);

      // A tick every 1 on 1..5 and every 100 on 100..500 gives five ticks either way, one under
      // each label; snapping is applied only to editable sliders so they settle on whole steps.
      if (enabled)
      {
         slider.setMajorTickSpacing(1);
      }
      else
      {
         slider.setMajorTickSpacing(100);
      }
      slider.setPaintTicks(true);
      slider.setPaintLabels(true);
      slider.setPaintTrack(true);
      slider.setSnapToTicks(enabled);
      slider.setOpaque(false);

      // Disabled sliders get the read-only background and the disabled border color, editable ones
      // the read-write background and the enabled border color.
      slider.setEnabled(enabled);
      if (!enabled)
      {
         slider.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
         slider.setBorder(BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_DISABLED));
      }
      else
      {
         slider.setBackground(IConstantsStyle.COLOR_FORM_READWRITE_BG);
         slider.setBorder(BorderFactory.createLineBorder(IConstantsStyle.COLOR_BORDER_ENABLED));
      }
   }

   /**
    * @see ChangeListener
    */
   @Override
   public void stateChanged(ChangeEvent e)
   {
      JSlider slider = (JSlider) e.getSource();
      // While the knob is being dragged the value is adjusting, so recomputation waits until
      // release and then runs once with the final value.
      if (!slider.getValueIsAdjusting())
      {
         // Usage, complexity and maturity go through updateProbability, which also refreshes the
         // risk; impact only changes the product, so it calls updateRisk directly.
         if ((slider == this.usageSlider) || (slider == this.complexitySlider)
                  || (slider == this.maturitySlider))
         {
            // one of the probability risk factor has been changed
            updateProbability();
         }
         else if (slider == this.impactSlider)
         {
            // impact value has changed
            updateRisk();
         }
      }
   }

   /**
    * Updates probability depending on probability risk factors.
    */
   public void updateProbability()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "adjusting probability and risk...");

      // Weighted mean of the three factors, times 100, rounded: with weights 2, 1 and 1 and values
      // 4, 3 and 1 it is 100 * (8 + 3 + 1) / 4 = 300. With non-negative weights the mean stays
      // between 1 and 5, so the result lies in the slider's 100..500 range.
      short probability = (short) Math.round(100 * (((double) AppSettings.applicationConfigBackup.getRiskProbabilityUsageWeight()
            * usageSlider.getValue() + (double) AppSettings.applicationConfigBackup
            .getRiskProbabilityComplexityWeight()
            * complexitySlider.getValue() + (double) AppSettings.applicationConfigBackup
            .getRiskProbabilityMaturityWeight()
            * maturitySlider.getValue()) / ((double) AppSettings.applicationConfigBackup
            .getRiskProbabilityUsageWeight()
            + AppSettings.applicationConfigBackup.getRiskProbabilityComplexityWeight() + (double) AppSettings.applicationConfigBackup
            .getRiskProbabilityMaturityWeight())));
      probabilitySlider.setValue(probability);
      // Chained so that a changed factor also updates the product shown in the indicator.
      updateRisk();
   }

   /**
    * Updates risk when impact value or probability value changes.
    */
   public void updateRisk()
   {
      // Risk is probability times impact, for example 300 * 4 = 1200; the value is kept in
      // riskValue for submit.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "adjusting risk...");

      // recompute the risk value
      this.riskValue = probabilitySlider.getValue() * impactSlider.getValue();

      // display the risk on the screen
      this.riskIndicator.setRisk(this.riskValue);
      // Layout is revalidated and repainted after setRisk, so a change in the indicator's content
      // is redrawn at once.
      this.gridPanel.revalidate();
      this.gridPanel.repaint();
   }

   /**
    * @see ResultsTabsPanel#cancel()
    */
   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "canceling...");
      // Slider changes are passed nowhere before closing, so the form keeps its previous risk
      // values.
      PanelNavigator.disposeRiskAnalysis();
   }

   /**
    * @see ResultsTabsPanel#submit()
    */
   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel risk    ]  ", "submitting...");

      // The owner of the parent form selects the path: an existing requirement reaches its form
      // through getDetailsPanel, a requirement being created exposes getForm directly. In both
      // cases item 8 of the form must have a RiskFieldPanel core, or the cast throws
      // ClassCastException.
      if (this.parent.getOwner() instanceof RequirementTabsPanel)
      {
         RiskFieldPanel rfp = (RiskFieldPanel) ((RequirementTabsPanel) this.parent.getOwner()).getDetailsPanel()
               .getForm().getItem(8).getCore();
         // Slider values are cast to short; they stay within 1..5, so the casts lose nothing.
         rfp.updateRisk((short) this.usageSlider.getValue(), (short) this.complexitySlider.getValue(),
               (short) this.maturitySlider.getValue(), (short) this.impactSlider.getValue(),
               this.riskValue);
      }
      else if (this.parent.getOwner() instanceof CreateRequirementPanel)
      {
         RiskFieldPanel rfp = (RiskFieldPanel) ((CreateRequirementPanel) this.parent.getOwner()).getForm()
               .getItem(8).getCore();
         rfp.updateRisk((short) this.usageSlider.getValue(), (short) this.complexitySlider.getValue(),
               (short) this.maturitySlider.getValue(), (short) this.impactSlider.getValue(),
               this.riskValue);
      }
      else
      {
         // Any other owner is only traced and nothing is written back, yet the panel is still
         // closed below.
         CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel risk    ]  ",
               "Cast error submit on " + this.parent.getOwner());
      }

      PanelNavigator.disposeRiskAnalysis();
   }
}
