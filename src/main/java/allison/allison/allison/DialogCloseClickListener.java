/*
 * Click listener that dismisses the AlertDialog given at construction, whatever view was clicked;
 * the view argument is ignored.
 */
package allison.allison.allison;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogCloseClickListener implements View.OnClickListener {
    public DialogCloseClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public final AlertDialog dialog;
}
