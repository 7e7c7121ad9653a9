/*
 * Shows an optional-update dialog whose title, HTML message and ignore-checkbox flag come from the
 * arguments bundle. Its two buttons send android.R.string.ok or android.R.string.cancel, along
 * with the checkbox state, straight into the target fragment's onActivityResult. Key events are
 * counted and a toast is shown for each one. When the dialog is ignorable, the count can also
 * finish the host activity.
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

public class VersionDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * The caller uses this tag to add the dialog through a FragmentTransaction.
     */
    public static final String TAG_ALERT_DIALOG = "VersionDialog.ALERTDIALOG";
    public static final String EXTRA_TITLE = "VersionDialog.TITLE";
    public static final String EXTRA_MESSAGE = "VersionDialog.MESSAGE";
    /**
     * This key is both the argument key for the ignorable flag and the result key for the checkbox
     * state.
     */
    public static final String EXTRA_IGNORE = "VersionDialog.IGNORE";
    public static final String EXTRA_RESULT = "VersionDialog.RESULT";


    private static final String TAG = "VersionDialogFragment";
    private String title;
    private String message;
    private boolean ignorable;
    private CheckBox ignoreCheckBox;
    private TextView logView;

    /**
     * Counts every key event delivered to the dialog, not whole presses.
     */
    private int dismissAttempts = 0;

    /**
     * Values go into the arguments bundle so they survive when the fragment is recreated;
     * onCreateDialog reads them back from there.
     */
    public static VersionDialogFragment newInstance(String title, String message, boolean ignorable) {

        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_MESSAGE, message);
        args.putBoolean(EXTRA_IGNORE, ignorable);
        VersionDialogFragment fragment = new VersionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        title = getArguments().getString(EXTRA_TITLE);
        message = getArguments().getString(EXTRA_MESSAGE);
        ignorable = getArguments().getBoolean(EXTRA_IGNORE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null root because the AlertDialog supplies the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_version, null);
        ignoreCheckBox = (CheckBox) view.findViewById(R.id.cb_ignore);
        logView = (TextView) view.findViewById(R.id.tv_log);

        // The single-argument Html.fromHtml is deprecated from API 24; both branches render in
        // legacy mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // >=24
            logView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }else {
            logView.setText(Html.fromHtml(message));
        }
        // LinkMovementMethod also makes links in the HTML message clickable.
        logView.setMovementMethod(LinkMovementMethod.getInstance());//responding to ACTION_MOVE events by scrolling them within their widgets

        if (!ignorable) {
            ignoreCheckBox.setVisibility(View.GONE);
        }

        builder.setTitle(title);
        builder.setView(view);


        builder.setPositiveButton(R.string.updating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SplashFragment answers android.R.string.ok by starting the APK download, and
                // then routes on.
                sendResult(android.R.string.ok);
            }
        });
        builder.setNegativeButton(R.string.updatinglater, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // SplashFragment answers cancel by storing the ignored version only when the
                // checkbox was ticked.
                sendResult(android.R.string.cancel);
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
                // Returning false passes the key on. Because the caller made the dialog
                // non-cancelable, Back still does not close it.
                return false;
            }
        });
        return builder.create();
    }

    /**
     * Calls onActivityResult synchronously with RESULT_OK. Without a target fragment the click
     * only closes the dialog.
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
