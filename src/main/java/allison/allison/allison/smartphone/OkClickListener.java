/*
 * Click listener for a dialog's confirm button. It calls the wrapped listener first and then
 * dismisses the dialog, so a listener that throws leaves the dialog open.
 */
package allison.allison.allison.smartphone;

import android.app.AlertDialog;
import android.view.View;

public final class OkClickListener implements View.OnClickListener
{
    public final View.OnClickListener listener;
    public final AlertDialog dialog;

    public OkClickListener(View.OnClickListener a_listener, AlertDialog a_dlg)
    {
        dialog = a_dlg;
        listener = a_listener;
    }

    @Override
    public final void onClick(View view)
    {
        listener.onClick(view);
        dialog.dismiss();
    }
}
