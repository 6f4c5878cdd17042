/*
 * Holds three named int constants whose values run consecutively from 2130968576 to 2130968578.
 */
package smartphone.smartphone;

public final class integer
{
  public static final int abc_action_bar_embed_tabs = 2130968576;
  public static final int abc_allow_stacked_button_bar = 2130968577;
  public static final int abc_config_actionMenuItemAllCaps = 2130968578;
}
