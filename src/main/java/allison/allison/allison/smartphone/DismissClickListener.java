/*
 * Click listener that dismisses the dialog it was given. DialogHelper passes 0 for the close text
 * and 1 for the cancel button, and both codes dismiss the same way.
 */
package allison.allison.allison.smartphone;

import android.app.AlertDialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener
{
    public final Object dialog;
    public final int type;

    public DismissClickListener(int a_type, Object a_dialog)
    {
        type = a_type;
        dialog = a_dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Any other type makes onClick throw a NullPointerException through throw null.
        switch (type)
        {
            case 0:
                ((AlertDialog) dialog).dismiss();
                break;
            case 1:
                ((AlertDialog) dialog).dismiss();
                break;
            default:
                throw null;
        }
    }
}
