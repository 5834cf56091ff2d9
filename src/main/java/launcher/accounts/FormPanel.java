/*
 * Hidden, transparent panel with absolute layout at fixed bounds, for holding form components.
 */
package launcher.accounts;

import javax.swing.JPanel;

public class FormPanel extends JPanel
{
    public FormPanel()
    {
        setLayout(null);
        setOpaque(false);
        setBounds(0, 60, 280, 200);
        setVisible(false);
    }
}
