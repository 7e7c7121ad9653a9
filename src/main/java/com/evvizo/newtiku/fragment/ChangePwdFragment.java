/*
 * Lets a user reset a password by phone: they ask for an SMS code, then submit the number, the
 * code and a new password typed twice. The code button first checks the READ_PHONE_STATE
 * permission and only then calls requestSmsCode. After the SMS code is sent, a Timer ticking once
 * a second drives a countdown on that button through the Handler. Both network calls share
 * errorListener and errorResultListener, which work together through the pwdError field. A
 * successful change stores login_id as "0" and sends a broadcast with
 * MainActivity.ACTION_DEMO_DELETE.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.Result;
import com.evvizo.newtiku.model.SmsResult;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PhoneUtil;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePwdFragment extends BaseFragment {

    private EditText phoneInput, passwordInput, rePasswordInput, veriCodeInput;
    private Button codeButton, changeButton;
    private PreferenceStore prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        initToolbar(view, getString(R.string.change_password), R.id.toolbar);
        // prefs must be set before any click can reach submitChangePassword, which writes to it on
        // success.
        prefs = PreferenceStore.getInstance();
        initViews(view);
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        codeButton.setOnClickListener(new ClickHandler());
        changeButton.setOnClickListener(new ClickHandler());
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both buttons share one handler class and are told apart by view id; any other id
            // falls through and does nothing.
            switch (v.getId()) {
                case R.id.code:
                    // The phone is checked before the permission flow starts, so a bad number
                    // never raises the permission prompt: empty input gets input_phone and a
                    // malformed number gets right_phone.
                    if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                        if (PhoneUtil.isPhoneNumber(phoneInput.getText().toString())) {
                            checkPhonePermissionAndSend();
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.input_phone));
                    }
                    break;
                case R.id.change:
                    validateAndSubmit();
                    break;
            }
        }
    }


    private void initViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.phone);
        codeButton = (Button) view.findViewById(R.id.code);
        passwordInput = (EditText) view.findViewById(R.id.password);
        rePasswordInput = (EditText) view.findViewById(R.id.rePassword);
        veriCodeInput = (EditText) view.findViewById(R.id.veriCode);
        changeButton = (Button) view.findViewById(R.id.change);
    }

    @Override
    public void initToolbar(View rootView, String txt, int toolbarId) {
        super.initToolbar(rootView, txt, toolbarId);
    }

    private void submitChangePassword(){
        com.android.volley.Response.Listener<Result> listener = new com.android.volley.Response.Listener<Result>() {
            @Override
            public void onResponse(Result response) {
                handleResult(response);
            }

            // Result code 0 means success; any other code shows result.getResult() as the message.
            public void handleResult(Result result) {
                if (result.getResultCode() == 0) {
                    // The response can arrive after the fragment is detached, and getActivity()
                    // would then be null, so the toast and broadcast are skipped in that case.
                    if(getActivity() != null && isAdded()){
                        ToastUtil.showToast(getActivity(), getString(R.string.change_suc));
                        prefs.putString("login_id", "0");
                        Intent intent = new Intent();
                        intent.setAction(MainActivity.ACTION_DEMO_DELETE);
                        getActivity().sendBroadcast(intent);
                    }
                } else if (getActivity() != null && isAdded()) {
                    ToastUtil.showToast(getActivity(), String.valueOf(result.getResult()));
                }
            }
        };
        // pwdError is cleared before each request so that an error text left from an earlier call
        // cannot stop errorListener from showing the generic HTTP error.
        pwdError = "";
        AppManager.getInstance().getDataStore().changePassword(phoneInput.getText().toString(), passwordInput.getText().toString(), veriCodeInput.getText().toString(), listener, errorListener, errorResultListener);
    }

    /**
     * The checks run in order and stop at the first failure, showing one toast each: phone
     * present, phone valid, code, password, repeat, then equality. For example, with all fields
     * filled but "abc" and "abd" as passwords, only diff_password is shown and nothing is sent.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_phone));
        } else if (!PhoneUtil.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
        } else if (TextUtils.isEmpty(veriCodeInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_vericode));
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_password));
        } else if (TextUtils.isEmpty(rePasswordInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.reInput_password));
        } else if (!passwordInput.getText().toString().equals(rePasswordInput.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.diff_password));
        } else {
            submitChangePassword();
        }
    }


    //短信验证的代码-------------------开始
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the resend countdown; 60 while idle, and reset to 60 when the countdown
     * ends.
     */
    private int countdown = 60;
    /**
     * The Timer runs its task on its own thread, so the task posts message 2 here instead of
     * touching the button directly. Message 1 shows the server error text stored in pwdError.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if(getActivity() != null && isAdded()){
                        ToastUtil.showToast(getActivity(), pwdError);
                    }
                    break;
                case 2:
                    if(getActivity() != null && isAdded()){
                        // Each tick lowers countdown and shows it on the disabled button. Starting
                        // from 60, the button shows 59 down to 0 over 60 ticks; the 61st tick
                        // finds 0, stops the timer, resets countdown and restores the label.
                        if (countdown > 0) {
                            countdown--;
                            Log.e("times",String.valueOf(countdown));
                            codeButton.setText(String.valueOf(countdown));
                            codeButton.setClickable(false);
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                timer = null;
                                countdown = 60;
                            }
                            codeButton.setText(R.string.get_yanzheng);
                            codeButton.setClickable(true);
                        }
                    }
                    break;
            }
        }

    };


    private void requestSmsCode() {
        com.android.volley.Response.Listener<SmsResult> listener = new com.android.volley.Response.Listener<SmsResult>() {
            @Override
            public void onResponse(SmsResult response) {
                handleResult(response);
            }

            public void handleResult(SmsResult smsCodeResult) {
                // Leaves at once if the fragment is no longer attached, since the toasts below
                // need an Activity.
                if (getActivity() == null || !isAdded()) return;
                // Only code 200 counts as sent; any other code shows nothing from this listener.
                if (smsCodeResult.getCode() == 200) {
                    ToastUtil.showToast(getActivity(), getString(R.string.code_send));
                    // The label equals get_yanzheng only when no countdown is running, so a second
                    // success during a countdown does not start a second Timer and gets
                    // code_send_wait instead.
                    if (codeButton.getText().equals(getString(R.string.get_yanzheng))) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        };
                        // Zero delay with a 1000 ms period, so the first tick, and the first drop
                        // of countdown, comes right away.
                        timer.schedule(timerTask, 0, 1000);
                    }else {
                        ToastUtil.showToast(getActivity(), getString(R.string.code_send_wait));
                    }

                }

            }
        };

        pwdError = "";
        AppManager.getInstance().getDataStore().requestSmsCode(phoneInput.getText().toString(), listener, errorListener, errorResultListener);

    }


    /**
     * Holds the text from the last server error result; errorListener reads it to decide whether
     * to show the generic message.
     */
    private String pwdError = "";

    private String pendingMessage = "";
    /**
     * Stores the server's error text and passes it to the Handler with message 1, which shows it
     * only if the fragment is still attached.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorResultListener = new ResponseUtils.ResponseCallback<ErrorResult>() {

        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror",result.getResult());
            pwdError = result.getResult();
            handler.sendEmptyMessage(1);
        }
    };
    private com.android.volley.Response.ErrorListener errorListener =
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    if(getActivity() != null && isAdded()){
                        // A generic http_error toast is shown only when no server error text was
                        // recorded for this request.
                        if (pwdError.equals("")) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                            Log.e("volley", error.toString());
                        }
                    }

                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown Timer so it does not keep posting ticks to a destroyed fragment.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * If the permission is already granted, the device id is read and the SMS code requested at
     * once. If not, a rationale dialog is shown when the system asks for one, and otherwise the
     * permission is requested directly; either way the grant is handled in
     * onRequestPermissionsResult.
     */
    private void checkPhonePermissionAndSend() {
        Log.d("RegisterNextFragment", "checkPermission");
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_granted))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPhonePermission();

                            }
                        })
                        .setNegativeButton(R.string.closeapp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the rationale finishes the whole host Activity, not
                                // just this fragment.
                                getActivity().finish();

                            }
                        })
                        .show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPhonePermission();
            }
        } else {
            CommonUtil.getDeviceId(getActivity());
            requestSmsCode();
        }
    }

    /**
     * Request code MY_READ_PHONE_STATE must match the case in onRequestPermissionsResult, or the
     * grant is never acted on.
     */
    public void requestPhonePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                Constant.MY_READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case Constant.MY_READ_PHONE_STATE:
                // An empty grantResults array, as when the request is interrupted, counts as not
                // granted, and then no SMS code is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.getDeviceId(getActivity());
                    requestSmsCode();
                }
                break;
            default:
                break;
        }
    }
}
