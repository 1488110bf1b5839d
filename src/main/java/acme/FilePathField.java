/*
 * Provides a form field that edits a file or directory path in a text box, with an Open button
 * that fills the box from a file chooser. The chooser starts in AppContext.workingDir, and each
 * approved choice writes that file back into workingDir, so fields created later start from it.
 * getStringValue returns whatever the text box currently holds, whether typed or chosen.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FilePathField
extends FormField
implements IConstantsStyle, ActionListener
{
   private final JPanel    panel;
   private final JTextField   textField;
   private final JButton   openButton;
   private final JFileChooser fileChooser;

   public FilePathField(String filePath, boolean isReadOnly, boolean addCaretListener)
   {
      // The inherited text keeps only the initial path. The live value is the text box.
      text = filePath;

      fileChooser = new JFileChooser();
      // Both files and directories can be picked, so the path may name either.
      fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fileChooser.setCurrentDirectory(AppContext.workingDir);

      textField = new JTextField(text);
      textField.setFont(AppSettings.normalPlainFont);
      textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
      textField.setColumns(30);
      textField.setInputVerifier(new PanelInputVerifier(textField));
      // Only editable fields get a CaretUpdateListener bound to this field.
      if (!isReadOnly)
         textField.addCaretListener(new CaretUpdateListener(this));

      openButton = new JButton("Open");
      openButton.setActionCommand("open");
      openButton.addActionListener(this);
      // Keeps the button's natural width and sets its height to 20, passed to CDimension together
      // with scaleX.
      openButton.setPreferredSize(new CDimension(AppContext.scaleX, (int) openButton.getPreferredSize().getWidth(), 20));

      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
      innerPanel.add(textField);
      innerPanel.add(Box.createHorizontalStrut(3));
      innerPanel.add(openButton);

      panel = new JPanel(new BorderLayout());
      panel.add(innerPanel);

      if (isReadOnly)
      {
         // Read-only fields also disable the button, so the chooser cannot be opened from them.
         textField.setEnabled(false);
         textField.setEditable(false);
         textField.setBackground(COLOR_FORM_READONLY_BG);
         openButton.setEnabled(false);
      }
   }

   @Override
   public JComponent getComponent()
   {
      return panel;
   }

   @Override
   public String getStringValue()
   {
      return textField.getText();
   }

   @Override
   void setEnabled2(boolean isEnabled)
   {
      // Stores the flag in the inherited enabled field and switches both controls together. The
      // read-only background is left as it is.
      this.enabled = isEnabled;
      textField.setEnabled(isEnabled);
      openButton.setEnabled(isEnabled);
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent)
   {
      String command = actionEvent.getActionCommand();

      if ("open".equals(command))
      {
         int returnVal = fileChooser.showOpenDialog(panel);

         // Cancel or error leaves both the text and workingDir unchanged.
         if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

         File file = fileChooser.getSelectedFile();
         AppContext.workingDir = file;

         // Backslashes become forward slashes, so C:\data\in.txt is shown as C:/data/in.txt.
         textField.setText(file.getAbsolutePath().replace("\\", "/"));
      }
   }
}
