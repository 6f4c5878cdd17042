/*
 * Shows a long-duration toast near the bottom of the screen using a custom text view. Its
 * background drawable depends on the type code: 0 is normal, 1 warning and 2 ok.
 */
package allison.allison.allison.smartphone;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import mfu.faluo.colorbox.R;

public final class ToastHelper
{
    public Context context;
    public final int warningType = 1;
    public final int okType = 2;
    public int normalType = 0;

    public ToastHelper(Context a_context)
    {
        context = a_context;
    }

    public final void showToast(String tip, int type)
    {
        // The toast built with empty text is only a container; its view is replaced by the custom
        // TextView below.
        Toast t = Toast.makeText(context, "", Toast.LENGTH_LONG);
        TextView tv = new TextView(context);
        tv.setText(tip);
        tv.setPadding(50, 50, 50, 50);
        tv.setTextColor(Color.parseColor("#FBFBFB"));
        // A type other than 0, 1 or 2 leaves the text view without a background drawable.
        if (type == normalType)
        {
            tv.setBackgroundResource(R.drawable.toast_corner);
        }
        else if (type == warningType)
        {
            tv.setBackgroundResource(R.drawable.toast_corner_warning);
        }
        else if (type == okType)
        {
            tv.setBackgroundResource(R.drawable.toast_corner_ok);
        }
        // Places the toast at the bottom edge, offset 100 pixels upward.
        t.setGravity(Gravity.BOTTOM, 0, 100);

        t.setView(tv);
        t.show();

    }
}
