/*
 * Collects a required advice text, a required phone number and an optional email, and limits
 * advice to 140 characters and phone to 11 as the user types. On submit, the fields are checked in
 * that order, and the first one that fails stops the tap with a toast. When all pass, the toast is
 * either success or no network, depending on whether an active network is available. The entered
 * values are only read for these checks.
 */
package com.evvizo.newtiku.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.until.PhoneUtil;
import com.evvizo.newtiku.until.ToastUtil;

public class AdviceFragment extends BaseFragment {
    private EditText adviceInput;
    private EditText phoneInput;
    private EditText emailInput;
    private Button submitButton;
    /**
     * Holds the advice text read at the most recent submit tap.
     */
    private String adviceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_advice, container, false);
        initToolbar(mRootView, getString(R.string.advices), R.id.toolbar);
        bindViews(mRootView);
        setupListeners();
        return mRootView;
    }

    @Override
    public void initToolbar(View mRootView, String titleText,
                            int toolbarLayoutId) {

        super.initToolbar(mRootView, titleText, toolbarLayoutId);

    }

    private void setupListeners() {
        adviceInput.addTextChangedListener(new LengthWatcher(140, adviceInput));
        phoneInput.addTextChangedListener(new LengthWatcher(11, phoneInput));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adviceText = adviceInput.getText().toString();

                // Empty advice stops here. The empty if-branch lets non-empty text fall through to
                // the phone check.
                if (!TextUtils.isEmpty(adviceText)) {//如果评论内容非空

                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.advice_hint));
                    return;
                }
                // Phone is required: if it is empty or fails PhoneUtil.isPhoneNumber, the tap ends
                // with a toast.
                if (!TextUtils.isEmpty(phoneInput.getText().toString())) {//如果电话非空
                    if (PhoneUtil.isPhoneNumber(phoneInput.getText().toString()) == false) {//电话不完整
                        ToastUtil.showToast(getActivity(), getString(R.string.right_phone));
                        return;
                    }

                } else {
                    ToastUtil.showToast(getActivity(), getString(R.string.input_phone));

                    return;
                }
                // Email is optional. A blank field goes straight to the network check. A non-blank
                // invalid address shows a toast and nothing else, so no result toast follows.
                if (!TextUtils.isEmpty(emailInput.getText().toString())) {//邮箱非空
                    if (PhoneUtil.isValidEmail(emailInput.getText().toString()) == false) {
                        ToastUtil.showToast(getActivity(), getString(R.string.right_email));
                    } else {
                        if (isNetworkAvailable(AdviceFragment.this.getActivity())) {
                            ToastUtil.showToast(getActivity(), getString(R.string.submit_sucess));//最终提交成功
                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.no_network));

                        }
                    }


                } else {
                    if (isNetworkAvailable(AdviceFragment.this.getActivity())) {
                        ToastUtil.showToast(getActivity(), getString(R.string.submit_sucess));//最终提交成功
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.no_network));
                    }

                }


            }
        });

    }

    private void bindViews(View mRootView) {
        adviceInput = (EditText) mRootView.findViewById(R.id.advice);
        phoneInput = (EditText) mRootView.findViewById(R.id.phone);
        emailInput = (EditText) mRootView.findViewById(R.id.email);
        submitButton = (Button) mRootView.findViewById(R.id.submit);
    }

    class LengthWatcher implements TextWatcher {//用于限制文本的长度
        private EditText target;
        private int maxLength;

        public LengthWatcher(int maxLength, EditText target) {
            this.maxLength = maxLength;
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable newStr) {
            int selectEndIndex;
            int newLenght;
            Editable editable = target.getText();

            newLenght = editable.length();
            // The setText below fires this watcher again, but by then the text has exactly
            // maxLength characters, so the second pass does nothing. Example with maxLength 11:
            // pasting up to 14 characters with the caret at 14 cuts the text to its first 11, and
            // the caret is clamped from 14 to 11.
            if (newLenght > maxLength) {
                selectEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                target.setText(str.substring(0, maxLength));
                editable = target.getText();
                newLenght = editable.length();
                if (selectEndIndex > newLenght) {
                    selectEndIndex = editable.length();
                }
                Selection.setSelection(editable, selectEndIndex);

                ToastUtil.showToast(getActivity(), String.format(getString(R.string.et_maxlenth), maxLength));
            }
        }
    }

    /**
     * Returns false for a null context, which getActivity gives once the fragment is detached, and
     * also when there is no active network. Otherwise it returns NetworkInfo.isAvailable, not
     * whether the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }

        return false;
    }


}
