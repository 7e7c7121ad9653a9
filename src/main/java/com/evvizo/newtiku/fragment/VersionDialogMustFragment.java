/*
 * Shows a mandatory-update dialog: it has the same HTML message view as VersionDialogFragment, a
 * single "update" button and no way to ignore the update. The button sends 1001 to the target
 * fragment's onActivityResult, which SplashFragment treats as "download and exit". Counted key
 * events and a toast give the other way out when the ignorable flag is set.
 */
package com.evvizo.newtiku.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.ToastUtil;

public class VersionDialogMustFragment extends android.support.v4.app.DialogFragment {

    public static final String TAG_ALERT_DIALOG = "VersionDialog.ALERTDIALOG";
    /**
     * These keys have the same string values as VersionDialogFragment's. SplashFragment reads this
     * dialog's result with that class's constants, and that works only because the strings match.
     */
    public static final String EXTRA_TITLE = "VersionDialog.TITLE";
    public static final String EXTRA_MESSAGE = "VersionDialog.MESSAGE";
    public static final String EXTRA_IGNORE = "VersionDialog.IGNORE";
    public static final String EXTRA_RESULT = "VersionDialog.RESULT";


    private static final String TAG = "VersionDialogFragment";
    private String title;
    private String message;
    private boolean ignorable;
    private CheckBox ignoreCheckBox;
    private TextView logView;

    private int dismissAttempts = 0;

    /**
     * The ignorable flag here only controls the key-event exit; the checkbox is hidden either way.
     */
    public static VersionDialogMustFragment newInstance(String title, String message, boolean ignorable) {

        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putBoolean(EXTRA_IGNORE, ignorable);
        VersionDialogMustFragment fragment = new VersionDialogMustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        title = getArguments().getString(EXTRA_TITLE);
        message = getArguments().getString(EXTRA_MESSAGE);
        ignorable = getArguments().getBoolean(EXTRA_IGNORE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_version, null);
        ignoreCheckBox = (CheckBox) view.findViewById(R.id.cb_ignore);
        // Hidden regardless of the ignorable flag, yet sendResult still sends its isChecked value.
        // SplashFragment ignores that value for 1001.
        ignoreCheckBox.setVisibility(View.GONE);
        logView = (TextView) view.findViewById(R.id.tv_log);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            logView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }else {
            logView.setText(Html.fromHtml(message));
        }
        logView.setMovementMethod(LinkMovementMethod.getInstance());

        if (!ignorable) {
            ignoreCheckBox.setVisibility(View.GONE);
        }

        builder.setTitle(title);
        builder.setView(view);


        // There is no negative button, so the user cannot choose to skip this update from the
        // buttons.
        builder.setPositiveButton(R.string.updating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SplashFragment matches 1001 to start the APK download and finish its activity.
                sendResult(1001);
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissAttempts++;
                // when ignorable, the third key event closes the activity
                if (ignorable && dismissAttempts == 3) {
                    getActivity().finish();
                }
                ToastUtil.showToast(getActivity(),getString(R.string.exit_tips));
                return false;
            }
        });
        return builder.create();
    }

    /**
     * Always reports RESULT_OK. If no target fragment is set, nothing is sent.
     */
    private void sendResult(int buttonId) {

        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, buttonId);

            if (ignoreCheckBox != null) {
                intent.putExtra(EXTRA_IGNORE, ignoreCheckBox.isChecked());
            }

            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
    }


}
