/*
 * Shows a confirmation dialog with an activation code and user name, both read from static fields
 * in Constant, and reports which button was pressed to a target fragment. onCreateDialog builds an
 * AlertDialog with a custom coloured title view over the dialog_code layout. Both buttons call
 * sendResult, which calls the target's onActivityResult directly. The caller must set a target
 * fragment and request code beforehand, or the choice is lost.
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
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;

public class CodeDialogFragment extends DialogFragment {

    public static final String ALERT_DIALOG_KEY = "CodeDialog.ALERTDIALOG";
    public static final String TITLE_KEY = "CodeDialog.TITLE";
    public static final String MESSAGE_KEY = "CodeDialog.MESSAGE";
    public static final String IGNORE_KEY = "CodeDialog.IGNORE";
    public static final String RESULT_KEY = "CodeDialog.RESULT";

    private static final String TAG = "CodeDialogFragment";

    private TextView codeText;
    private TextView userText;

    private int selectedIndex = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_code, null);
        // Building the dialog also clears the shared Constant.isFromHtml flag, a side effect that
        // other code reading that flag will see.
        Constant.isFromHtml=false;
        codeText = (TextView) view.findViewById(R.id.tv_code);
        userText = (TextView) view.findViewById(R.id.tv_user);
        codeText.setText(Constant.code);
        userText.setText("激活用户:"+Constant.USERNAME);

        TextView tv = new TextView(getActivity());
        tv.setText("激活信息确认");    //内容
        tv.setTextSize(20);//字体大小
        tv.setTextColor(Color.parseColor("#008B8B"));      //字体颜色
        tv.setPadding(30, 20, 10, 10);     //位置
        builder.setCustomTitle(tv);


        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(android.R.string.ok);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(android.R.string.cancel);
            }
        });
        return builder.create();
    }



    /**
     * Always reports Activity.RESULT_OK; the pressed button is told apart by the RESULT_KEY extra,
     * which holds android.R.string.ok or android.R.string.cancel. When no target fragment is set,
     * nothing is sent.
     */
    private void sendResult(int resultCode){
        if (getTargetFragment() != null){
            Intent intent = new Intent();
            intent.putExtra(RESULT_KEY,resultCode);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }
}
