/*
 * Listens to one of three color seek bars. It copies the bar's progress into the matching red,
 * green or blue text field, then repaints a preview drawable from all three fields. Each bar gets
 * its own instance, and the color code picks which field that instance writes; the fields and the
 * drawable are shared by all three.
 */
package allison.allison.allison.otome;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.SeekBar;

public final class ColorSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public EditText tvRed;
    public EditText tvGreen;
    public EditText tvBlue;
    public GradientDrawable preBg;
    /**
     * Picks the channel: 1 is red, 2 green and 3 blue. Any other value writes no field, but the
     * preview is still repainted.
     */
    public int color;

    public ColorSeekListener(EditText a_tvRed, EditText a_tvGreen, EditText a_tvBlue, GradientDrawable a_preBg, int a_color)
    {
        tvRed = a_tvRed;
        tvGreen = a_tvGreen;
        tvBlue = a_tvBlue;
        preBg = a_preBg;
        color = a_color;
    }

    @Override
    public void onProgressChanged(SeekBar a_seekBar, int a_pro, boolean a_fromUser)
    {
        // A field holding text that is not a whole number after the "0" prefix makes
        // Integer.valueOf throw NumberFormatException.
        switch (color)
        {
            case 1:
                tvRed.setText(String.valueOf(a_pro));
                break;
            case 2:
                tvGreen.setText(String.valueOf(a_pro));
                break;
            case 3:
                tvBlue.setText(String.valueOf(a_pro));
                break;
        }
        // Rebuilds the preview from all three fields; an emptied field counts as 0 ("0" + "" is "0",
        // "0" + "12" is 12). Color.rgb expects each channel in 0 to 255.
        preBg.setColor(Color.rgb(Integer.valueOf("0" + tvRed.getText()), Integer.valueOf("0" + tvGreen.getText()), Integer.valueOf("0" + tvBlue.getText())));
    }

    @Override
    public void onStartTrackingTouch(SeekBar a_seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar a_seekBar)
    {
    }
}
