/*
 * Registration screen that collects a phone number, an SMS code, an optional invite code and a
 * password entered twice. Both buttons first check the READ_PHONE_STATE permission, routing by
 * request code. The code button then requests an SMS and starts a one-second Timer whose ticks go
 * through the Handler to count the button down. The register button validates the fields, fetches
 * the client IP and only then sends the registration with that IP. errorMessage is shared: the
 * error callback fills it, and a non-empty value keeps the generic network error toast from
 * showing.
 */
package com.evvizo.newtiku.fragment;

import android.content.DialogInterface;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.IpResponse;
import com.evvizo.newtiku.model.Result;
import com.evvizo.newtiku.model.SmsResult;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.PhoneUtil;
import com.evvizo.newtiku.until.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends BaseFragment {

    /**
     * Looked up in bindViews; every later method assumes onCreateView has run.
     */
    private EditText phoneEdit, veriCodeEdit, inviteCodeEdit, passwordEdit, rePasswordEdit;
    private Button registerButton, getCodeButton;
    /**
     * Non-null only while a countdown runs; cleared when the countdown ends and in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    //短信验证码时间
    private int countdown = 60;
    private String ip = "";
    /**
     * The Handler binds to the looper of the thread that builds the fragment, so button updates
     * and toasts queued from the Timer thread or network callbacks run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    //time条件判断 ：获取短信验证码
                    if (countdown > 0) {
                        --countdown;
                        Log.e("times", String.valueOf(countdown));
                        getCodeButton.setText(String.valueOf(countdown));
                        getCodeButton.setClickable(false);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                        countdown = 60;
                        getCodeButton.setText(R.string.get_yanzheng);
                        getCodeButton.setClickable(true);
                    }
                    break;
                case 2:
                    // Drops the toast if isFragmentInvalid reports the fragment gone, since
                    // getActivity would be unusable.
                    if (isFragmentInvalid()) return;
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private String errorMessage = "";
    /**
     * Stores the server text in errorMessage and posts what 2 instead of toasting here, so the
     * toast runs on the handler's thread.
     */
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult errorResult) {
            Log.e("pwderror", errorResult.getResult());
            errorMessage = errorResult.getResult();
            handler.sendEmptyMessage(2);
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (getActivity() != null && isAdded()) {
                // A non-empty errorMessage suppresses the generic HTTP error toast. It is set
                // back to empty as each request is sent.
                if (errorMessage.equals("")) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                    Log.e("volley", volleyError.toString());
                }
            }
        }
    };
    /**
     * checkPermission and onRequestPermissionsResult route on this code and on MY_READ_PHONE_STATE
     * (send the SMS code). In checkPermission, any code other than MY_READ_PHONE_STATE leads to
     * registration.
     */
    public static final int REQUEST_CODE_REGISTER = 2001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view directly instead of through the inherited hooks; the toolbar
        // setup must come first because initToolbar also sizes and colours the content layout.
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        initToolbar(rootView, getString(R.string.register_account), R.id.toolbar);
        bindViews(rootView);
        initDefaults();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void initToolbar(View view, String title, int contentLayoutId) {
        super.initToolbar(view, title, contentLayoutId);
    }

    private void bindViews(View rootView) {
        phoneEdit = (EditText) rootView.findViewById(R.id.phone);
        veriCodeEdit = (EditText) rootView.findViewById(R.id.veriCode);
        inviteCodeEdit = (EditText) rootView.findViewById(R.id.inviteCode);
        passwordEdit = (EditText) rootView.findViewById(R.id.password);
        rePasswordEdit = (EditText) rootView.findViewById(R.id.rePassword);
        getCodeButton = (Button) rootView.findViewById(R.id.getCode);
        registerButton = (Button) rootView.findViewById(R.id.register);
    }

    private void initDefaults() {

    }

    private void bindClickListeners() {
        // Each button gets its own listener instance; both route by view id.
        getCodeButton.setOnClickListener(new ButtonClickListener());
        registerButton.setOnClickListener(new ButtonClickListener());
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.getCode:
                    // An empty phone shows input_phone and an ill-formed one right_phone; only a
                    // valid number moves on to the permission check.
                    if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        if (PhoneUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                            checkPermission(Constant.MY_READ_PHONE_STATE);
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.input_phone));
                    }
                    break;
                case R.id.register:
                    // The register path checks the permission before validating fields; validation
                    // runs only once the permission is granted.
                    checkPermission(REQUEST_CODE_REGISTER);//检查手机权限
                    break;
            }
        }
    }

    private void sendVerifyCode() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (isFragmentInvalid()) return;
                SmsResult smsResult = (SmsResult) response;
                // Only server code 200 counts as sent; any other code gets the fixed failure
                // toast.
                if (smsResult.getCode() == 200) {
                    ToastUtil.showToast(getActivity(), getString(R.string.code_send));
                    // The label equals get_yanzheng only when no countdown is running, since a
                    // running countdown shows digits; this keeps a second Timer from starting.
                    if (getCodeButton.getText().equals(getString(R.string.get_yanzheng))) {
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            public void run() {
                                // The Timer thread only posts what 1, leaving every button change
                                // to the Handler.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        };
                        timer.schedule(timerTask, 0, 1000);
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.code_send_wait));
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "验证码获取失败");
                }
            }
        };
        // Cleared before the request so a stale server message from an earlier call does not
        // suppress the network error toast.
        errorMessage = "";
        AppManager.getInstance().getDataStore().requestSmsCode(phoneEdit.getText().toString(), listener, errorListener, errorCallback);
    }

    public void fetchIp() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                IpResponse ipResponse = (IpResponse) response;
                // Registration is sent only from here, after the IP arrives, so a failed IP lookup
                // means no registration request.
                ip = ipResponse.getIp();
                registerAccount();
            }
        };
        // This reset also covers registerAccount, which sends its request without clearing
        // errorMessage itself.
        errorMessage = "";
        AppManager.getInstance().getDataStore().fetchIpInfo(listener, errorListener, errorCallback);
    }

    private void registerAccount() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (isFragmentInvalid()) return;
                Result result = (Result) response;
                // Result code 0 means success: toast and close the host activity; any other code
                // shows the server's result text.
                if (result.getResultCode() == 0) {
                    ToastUtil.showToast(getActivity(), getString(R.string.register_suc));
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(getActivity(), String.valueOf(result.getResult()));
                }
            }
        };
        // Sends phone, password, SMS code, fetched IP and invite code in that order; the invite
        // code may be empty since validateAndRegister does not check it.
        AppManager.getInstance().getDataStore().register(phoneEdit.getText().toString(),passwordEdit.getText().toString(),
                veriCodeEdit.getText().toString(),ip,inviteCodeEdit.getText().toString(), listener, errorListener, errorCallback);
    }

    /**
     * 获取手机权限
     **/
    private void checkPermission(final int permissionCode) {
        Log.d("RegisterNextFragment", "checkPermission");
        // If the permission is missing, either the rationale dialog or a direct request follows,
        // and the action resumes in onRequestPermissionsResult under the same code.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.phone_state_permission_not_granted))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPhonePermission(permissionCode);
                            }
                        }).setNegativeButton(R.string.closeapp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                }).show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPhonePermission(permissionCode);
            }
        } else {
            // Already granted: MY_READ_PHONE_STATE goes to sending the SMS code; any other code,
            // in practice REQUEST_CODE_REGISTER, goes to validation and registration.
            if (permissionCode == Constant.MY_READ_PHONE_STATE) {
                CommonUtil.getDeviceId(getActivity());
                sendVerifyCode();
            } else {
                CommonUtil.getDeviceId(getActivity());
                validateAndRegister();
            }
        }
    }

    public void requestPhonePermission(int permissionCode) {
        // Asked through the fragment so the result comes back to this fragment's
        // onRequestPermissionsResult with the same request code.
        requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, permissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("SplashFragment", "onRequestPermissioinResult");
        switch (requestCode) {
            case Constant.MY_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.getDeviceId(getActivity());
                    sendVerifyCode();
                }
            }
            break;
            case REQUEST_CODE_REGISTER:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtil.getDeviceId(getActivity());
                    validateAndRegister();
                }
                break;
            default:
                break;
        }
    }

    private void validateAndRegister() {
        // Checks run in order and stop at the first failure with its toast: phone present, phone
        // well-formed, code present, password present, repeat present, then exact equality of the
        // two passwords.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_phone));
        } else if (!PhoneUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
        } else if (TextUtils.isEmpty(veriCodeEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_vericode));
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.no_password));
        } else if (TextUtils.isEmpty(rePasswordEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.reInput_password));
        } else if (!passwordEdit.getText().toString().equals(rePasswordEdit.getText().toString())) {
            ToastUtil.showToast(getActivity(), getString(R.string.diff_password));
        } else {
            //获取ip
            fetchIp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the Timer thread posts no more ticks to the Handler after the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
