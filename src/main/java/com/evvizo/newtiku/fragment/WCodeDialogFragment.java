/*
 * Shows an activation dialog with a code field and passes the outcome back to the target fragment.
 * Confirming stores the code, the current time in milliseconds and a signature built from both in
 * static fields of Constant, then reports success. Cancelling stores nothing and reports the value
 * 2.
 */
package com.evvizo.newtiku.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.until.CommonUtil;

public class WCodeDialogFragment extends DialogFragment {

    public static final String ALERT_DIALOG_KEY = "CodeDialog.ALERTDIALOG";
    public static final String TITLE_KEY = "CodeDialog.TITLE";
    public static final String MESSAGE_KEY = "CodeDialog.MESSAGE";
    public static final String IGNORE_KEY = "CodeDialog.IGNORE";
    public static final String RESULT_KEY = "CodeDialog.RESULT";
    private static final String TAG = "CodeDialogFragment";

    private EditText codeInput;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_wcode, null);
        // Reset each time the dialog is built, before the user has answered.
        Constant.isFromHtml = false;
        codeInput=(EditText)view.findViewById(R.id.et_code);
        TextView title = new TextView(getActivity());
        title.setText("激活信息确认");
        title.setTextSize(20);
        title.setTextColor(Color.parseColor("#008B8B"));
        title.setPadding(50, 20, 10, 10);
        builder.setCustomTitle(title);

        builder.setView(view);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Constant.code=codeInput.getText().toString();
                        // One timestamp feeds both Constant.date and the signature, so the stored
                        // date is the same one the token was computed from.
                        long time = System.currentTimeMillis();
                        Constant.date=time+"";
                        String token = CommonUtil.buildSignature(time, codeInput.getText().toString());
                        Constant.safe=token;
                        // The value reported is the resource id android.R.string.ok, not
                        // Activity.RESULT_OK. The receiver tells confirm from cancel (2) only by
                        // this extra.
                        sendResult(android.R.string.ok);
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(2);
                    }
                });

        return builder.create();
    }

    /**
     * 返回回调函数
     *
     * @param resultCode
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() != null) {
            Intent i = new Intent();
            i.putExtra(RESULT_KEY, resultCode);
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    Activity.RESULT_OK, i);
        }
    }


}
