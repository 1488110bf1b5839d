package acme;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This class displays the copyright notice.
 */
public class CopyrightPanel {

	/**
	 * Created in the constructor and returned as-is by getPanel, so every caller gets the same
	 * component instance.
	 */
	private final JPanel panel;

	public CopyrightPanel() {
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JTextArea copy = new JTextArea(//
				"Copyright (c) 2007-2021 Acmesoft. All Rights Reserved.\n" + //
						"\n" + //
						"This software is the confidential and proprietary information of\n" + //
						"\"Sample Ventures Ltd\" (referred as \"Acmesoft\" or \"ACMESOFT\" in the following).\n" + //
						"You shall not disclose such Confidential Information.\n" + //
						"\n" + //
						"This software is provided \"AS IS\", without a warranty of any kind.\n" + //
						"\n" + //
						"ALL EXPRESS OR IMPLIED CONDITIONS, REPRESENTATIONS AND WARRANTIES, INCLUDING ANY\n" + //
						"IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE OR\n" + //
						"NON-INFRINGEMENT, ARE HEREBY EXCLUDED. ACMESOFT AND ITS LICENSORS SHALL NOT BE\n" + //
						"LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE AS A RESULT OF USING, MODIFYING\n" + //
						"OR DISTRIBUTING THE SOFTWARE OR ITS DERIVATIVES. IN NO EVENT WILL ACMESOFT OR ITS\n" + //
						"LICENSORS BE LIABLE FOR ANY LOST REVENUE, PROFIT OR DATA, OR FOR DIRECT,\n" + //
						"INDIRECT, SPECIAL, CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER\n" + //
						"CAUSED AND REGARDLESS OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF\n" + //
						"OR INABILITY TO USE SOFTWARE, EVEN IF ACMESOFT HAS BEEN ADVISED OF THE\n" + //
						"POSSIBILITY OF SUCH DAMAGES.");
		// Leaves 5 pixels above and 15 below the text, inside the panel's 10-pixel empty border.
		copy.setMargin(new Insets(5, 0, 15, 0));
		copy.setFont(AppContext.verySmallPlainFont);
		copy.setAutoscrolls(true);
		copy.setEditable(false);
		// Wrapping at word boundaries lets the long notice lines fit the panel width instead of
		// extending past it.
		copy.setLineWrap(true);
		copy.setWrapStyleWord(true);
		panel.add(copy, BorderLayout.CENTER);
	}

	public JPanel getPanel() {
		return panel;
	}

}
