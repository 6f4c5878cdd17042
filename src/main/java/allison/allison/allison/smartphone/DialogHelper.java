/*
 * Builds and shows a custom confirmation dialog from the permission_subview layout, filling in a
 * title, a description and two button labels. The close text and the cancel button each get a
 * DismissClickListener, which only dismisses the dialog. The OK button gets an OkClickListener,
 * which runs the caller's listener and then dismisses. The context stored at construction is used
 * for inflation, the builder and the color lookup.
 */
package allison.allison.allison.smartphone;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mfu.faluo.colorbox.R;

public final class DialogHelper
{
    public Context context;

    public DialogHelper(Context a_context)
    {
        context = a_context;
    }

    public final void showDialog(String a_dialogTitle, String a_dialogDiscription, String a_btnOkTitle, View.OnClickListener a_btnOkListener, String a_btnCancelTitle)
    {
        View subView = LayoutInflater.from(context).inflate(R.layout.permission_subview, null);
        subView.setBackgroundResource(R.drawable.subview_corner_white);

        //设置对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(subView);
        // The dialog is created before any listener is wired, so each listener can hold the same
        // AlertDialog it must dismiss.
        AlertDialog subDlg = builder.create();
        // Makes the window's own background transparent, so the white drawable on the subview is
        // the background that shows.
        subDlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //标题
        TextView permTitle = subView.findViewById(R.id.perm_title);
        permTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        permTitle.setText(a_dialogTitle);

        //关闭
        TextView helpClose = subView.findViewById(R.id.feed_help_close);

        helpClose.setOnClickListener(new DismissClickListener(0, subDlg));

        //分割线
        View splitLine = subView.findViewById(R.id.split_line);
        splitLine.setBackgroundColor(context.getResources().getColor(R.color.solorSplitLine, null));

        //描述
        TextView permContent = subView.findViewById(R.id.perm_content);
        permContent.setText(a_dialogDiscription);

        //取消
        Button btnCancel = subView.findViewById(R.id.comfirm_cancel);
        btnCancel.setBackgroundResource(R.drawable.btn_dialog_cancel);
        btnCancel.setOnClickListener(new DismissClickListener(1, subDlg));
        btnCancel.setText(a_btnCancelTitle);
        btnCancel.setTextColor(Color.parseColor("#333333"));
        //确认
        Button btnOk = subView.findViewById(R.id.comfirm_ok);
        btnOk.setBackgroundResource(R.drawable.btn_dialog_ok);
        // Wrapping the caller's listener closes the dialog after the caller's code runs, without
        // passing the dialog to the caller.
        btnOk.setOnClickListener(new OkClickListener(a_btnOkListener, subDlg));
        btnOk.setText(a_btnOkTitle);
        btnOk.setTextColor(Color.parseColor("#FFFFFF"));

        subDlg.show();
    }
}
