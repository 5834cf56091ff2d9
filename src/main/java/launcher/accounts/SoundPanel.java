package launcher.accounts;

/**
 * A plain hidden container, placed like FormPanel.
 */
public class SoundPanel extends FormPanel
{
}
