/*
 * Click listener that runs a wrapped listener and then dismisses a dialog. If the wrapped listener
 * throws, the dismiss is skipped and the dialog stays open.
 */
package allison.allison.allison.smartphone;

import android.app.AlertDialog;
import android.view.View;

public final class DismissingClickListener implements View.OnClickListener {

    public final View.OnClickListener _listener;
    public final AlertDialog _dialog;

    public DismissingClickListener(View.OnClickListener listener, AlertDialog dialog) {
        _listener = listener;
        _dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        _listener.onClick(view);
        _dialog.dismiss();
    }
}
