/*
 * Shows the logged-in user's profile screen and sends each change to the server. onCreateView
 * reads the stored user object, shows its username and wires one click handler to the avatar,
 * gender, age and logout views. Gender and age are picked in wheel dialogs and uploaded right away
 * through saveProfile. The avatar path runs from a source dialog through an optional
 * runtime-permission check to the album or camera, then into a square crop whose output file is
 * decoded, shown and uploaded. Server error messages go through errorMessage and messageHandler,
 * and the network error listener reads and clears that same field.
 */
package com.evvizo.newtiku.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evvizo.newtiku.AppManager;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.network.ResponseUtils;
import com.evvizo.newtiku.constant.Constant;
import com.evvizo.newtiku.model.ErrorResult;
import com.evvizo.newtiku.model.Result;
import com.evvizo.newtiku.model.UserInfo;
import com.evvizo.newtiku.until.CommonUtil;
import com.evvizo.newtiku.until.FileCacheDirs;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.until.ToastUtil;
import com.evvizo.newtiku.widget.CircleImageView;
import com.evvizo.newtiku.widget.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Date;

public class MyDataFragment extends BaseFragment {
    /* 调用系统相册-选择图片 */
    private static final int ALBUM_REQUEST = 0;
    /* 用来标识请求照相功能的activity */
    private static final int CAMERA_REQUEST = 1;
    /* 剪切头像 */
    private static final int CROP_REQUEST = 2;
    private ImageLoader imageLoader;
    private PreferenceStore prefs;
    private String loginId;
    private CircleImageView headImage;
    private RelativeLayout nickNameLayout, genderLayout, ageLayout;
    private TextView usernameText, genderText, ageText, logoutText;
    private EditText nicknameEdit;
    //用户信息
    private UserInfo userInfo;
    private Boolean hasChanged = false;
    private String nickNameValue = "";
    private String avatarPath;
    private byte[] avatarBytes;
    /**
     * Set by openCamera before the camera starts and read again in onActivityResult, because the
     * photo is written to this URI rather than returned in the result Intent.
     */
    private Uri cameraUri;
    /**
     * Set by cropImage before the crop activity starts. The CROP_REQUEST branch relies on it
     * because the cropped image is only written to this file.
     */
    private Uri cropUri;
    private String cropPath = "";
    /**
     * Holds the last decoded crop so the same bitmap that is shown is the one kept after the
     * upload starts.
     */
    private Bitmap avatarBitmap;
    /**
     * Shared by errorCallback and volleyErrorListener: "" means no server message is pending, and
     * any other value makes the listener skip its generic network toast.
     */
    private String errorMessage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: prefs and the views must exist before loadUserInfo, which reads from
        // prefs and writes into usernameText.
        View rootView = inflater.inflate(R.layout.fragment_my_data, container, false);
        initToolbar(rootView, getString(R.string.personal), R.id.toolbar);
        prefs = PreferenceStore.getInstance();
        loginId = prefs.getString("login_id");
        imageLoader = NewVideo.getInstance().getLocalImageLoader();
        initViews(rootView);
        loadUserInfo();
        return rootView;
    }

    private void loadUserInfo() {
        // Reads the object saved under "userinfos" and fills in only the username. The gender and
        // age texts keep what the layout gives them until the user picks a value.
        userInfo = (UserInfo) prefs.readObject(getActivity(), "userinfos");
        usernameText.setText(userInfo.getUsername());
    }

    private void initViews(View rootView) {
        headImage = (CircleImageView) rootView.findViewById(R.id.head);
        nickNameLayout = (RelativeLayout) rootView.findViewById(R.id.nickName);
        genderLayout = (RelativeLayout) rootView.findViewById(R.id.gender);
        ageLayout = (RelativeLayout) rootView.findViewById(R.id.age);
        genderText = (TextView) rootView.findViewById(R.id.tv_gender);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        usernameText = (TextView) rootView.findViewById(R.id.username);
        nicknameEdit = (EditText) rootView.findViewById(R.id.nickname);
        logoutText = (TextView) rootView.findViewById(R.id.login_out);

        // Turning off both focus flags stops the nickname from being edited here, yet saveProfile
        // still sends whatever text it holds.
        nicknameEdit.setFocusableInTouchMode(false);
        nicknameEdit.setFocusable(false);

        // One listener instance serves all four views and picks the action by the clicked view's
        // id.
        ProfileClickHandler clickHandler = new ProfileClickHandler();
        headImage.setOnClickListener(clickHandler);
        genderLayout.setOnClickListener(clickHandler);
        ageLayout.setOnClickListener(clickHandler);
        logoutText.setOnClickListener(clickHandler);

    }

    private class ProfileClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head:
                    showAvatarDialog();
                    break;
                case R.id.gender:
                    showGenderDialog();
                    break;
                case R.id.age:
                    showAgeDialog();
                    break;
                case R.id.login_out:
                    // Logout clears the shared token and stores "0" as the login id, then
                    // broadcasts MyFragment's action followed by MainActivity's action so those
                    // screens can react.
                    Constant.TOKENS = "";
                    prefs.putString("login_id", "0");
                    Intent mIntent = new Intent();
                    mIntent.setAction(MyFragment.ACTION_DEMO_LAYOUT);
                    getActivity().sendBroadcast(mIntent);
                    mIntent = new Intent();
                    mIntent.setAction(MainActivity.ACTION_DEMO_DELETE);
                    getActivity().sendBroadcast(mIntent);
                    break;
            }
        }
    }

    /**
     * The two gender labels shown in the wheel. Their order decides the index that is kept in
     * selectedGender.
     */
    private static final String[] genderItems = {"男", "女"};
    /**
     * Index into genderItems. The wheel starts on it when the gender dialog opens again.
     */
    private int selectedGender = 0;

    private void showGenderDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.msex);
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(genderItems));
        wheelView.setSeletion(selectedGender);

        new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label comes from the wheel at the moment OK is pressed, and its
                        // index is stored so the next dialog opens on the same entry.
                        genderText.setText(wheelView.getSeletedItem());
                        selectedGender = Arrays.asList(genderItems).indexOf(wheelView.getSeletedItem());
                        // Passing "" uploads only the text fields, with no avatar file.
                        saveProfile("");
                    }
                }).show();
    }

    /**
     * Index i holds the text of i + 1, so the wheel lists "1" to "150". For example, index 29
     * shows "30".
     */
    private static final String[] ageItems = new String[150];

    static {
        // Filled once when the class loads, so every instance shares the same 150 labels.
        for (int i = 0; i < ageItems.length; i++) {
            ageItems[i] = String.valueOf(i + 1);
        }
    }
    /**
     * This is an index into ageItems, not the age itself. The wheel listener updates it on every
     * selection, so it follows the wheel even if the dialog closes without OK.
     */
    private int selectedAge = 0;

    private void showAgeDialog() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText("\u8bf7\u8f93\u5165\u5e74\u9f84");
        final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(ageItems));
        wheelView.setSeletion(selectedAge);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selectedAge = selectedIndex;
            }
        });

        new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ageText shows the label the wheel has on OK, and saveProfile then sends
                        // that text as the age.
                        ageText.setText(wheelView.getSeletedItem());
                        saveProfile("");
                    }
                }).show();
    }

    private void showAvatarDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.select_avatar)
                .setItems(R.array.avatar_source, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped row in R.array.avatar_source: 0
                        // opens the album and 1 the camera, so that array's order must match these
                        // cases.
                        switch (which) {
                            case 0:
                                // Runtime permission checks apply only from Android M on. Below
                                // that the permission is granted at install time, so the picker
                                // opens at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkAlbumPermission();
                                } else {
                                    openAlbum();
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkCameraPermission();
                                } else {
                                    openCamera();
                                }
                                break;
                        }
                    }

                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks for storage access with request code MY_PHOTO. The album opens at once only if access is
     * already granted. Otherwise it opens from onRequestPermissionsResult.
     */
    private void checkAlbumPermission() {
        Log.d("RegisterNextFragment", "checkAlbumPermission");
        if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears when the user has denied the request before. Its OK
            // button asks again, and Cancel leaves the avatar unchanged with no picker opened.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.phone_state_permission_not_write))
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Constant.MY_PHOTO);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            } else {
                Log.d("RegisterNextFragment", "requestPermissions");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},Constant.MY_PHOTO);
            }
        } else {
            openAlbum();
        }
    }

    /*对相册进行操作*/
    private void openAlbum() {
        // Picks one image from external media. The chosen content URI comes back in
        // onActivityResult under ALBUM_REQUEST.
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, ALBUM_REQUEST);
    }

    //根据请求码判断是相册、拍照还是裁剪的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored for all three requests. Any other result code, RESULT_OK
        // included, goes on to the switch.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case ALBUM_REQUEST:
                    // The album returns the picked image's URI in the result Intent, and it goes
                    // straight to the crop step.
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case CAMERA_REQUEST:
                    // The camera result Intent is not read, because the photo was written to
                    // cameraUri, which was passed as EXTRA_OUTPUT.
                    cropImage(cameraUri);
                    break;
                case CROP_REQUEST:
                    // The crop output sits in cropUri, so a null result Intent still has a result.
                    if (cropUri != null) {
                        showCroppedImage();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Uri getImageUriFromIntent(Intent data) {
        Uri imageFileUri = data.getData();    // 获取图像的 URI  得到的是类似于file....
        final String imageType = data.getType(); // 获取图像的 mime type   得到的是 类似 image/jpeg....
        //判断是从什么地方加载进来的
        if (imageFileUri.getScheme().equals("file") && imageType.contains("image/")) {
            String path = imageFileUri.getEncodedPath();
            if (path != null) {
                // Decoding turns escapes such as %20 back into the characters stored in the DATA
                // column, so the equality match can succeed.
                String imagePath = Uri.decode(path);           //得到包含"/"的字符串，类似于直接使用路径
                ContentResolver cr = getActivity().getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(DATA=?)". The path is bound as an argument, so its
                // characters need no escaping.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");

                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{imagePath}, null);

                // 0 doubles as "no match". When several rows match, the loop leaves the id of the
                // last one.
                int imageId = 0;
                //找到指定的资源
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    imageId = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                    cur.moveToNext();
                }
                if (imageId == 0) {
                    return imageFileUri;
                } else {
                    imageFileUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + imageId);
                    if (imageFileUri != null) {
                        return imageFileUri;
                    }
                }
            }
        }
        return imageFileUri;
    }

    /**
     * Starts the crop activity on the given image with a 1:1 aspect ratio and writes the JPEG
     * result to a new cache file, whose URI is kept in cropUri for onActivityResult.
     */
    public void cropImage(Uri uri) {
        Intent inputIntent = new Intent("com.android.camera.action.CROP");
        inputIntent.setDataAndType(uri, "image/*");
        inputIntent.putExtra("crop", "true");
        inputIntent.putExtra("aspectX", 1);
        inputIntent.putExtra("aspectY", 1);
        // Output size comes from the screen width: 500 or more keeps 500, 300 to 499 gives 300,
        // and anything below 300 gives 150. For example, a width of 480 gives 300 and a width of
        // 1080 gives 500.
        int value = 500;
        int screenWidth = CommonUtil.getScreenWidth(getActivity());
        if (screenWidth < 500) {
            if(screenWidth >= 300 && screenWidth <= 500) {
                value = 300;
            } else {
                value = 150;
            }
        }
        inputIntent.putExtra("outputX", value);
        inputIntent.putExtra("outputY", value);
        inputIntent.putExtra("scale", true);
        inputIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the cropped bitmap is not placed in the result extras, so the
        // result is read only from the EXTRA_OUTPUT file.
        inputIntent.putExtra("return-data", false);

        Date date = new Date(System.currentTimeMillis());
        Log.e("times", String.valueOf(date.getTime()));
        // The name carries the current time in milliseconds, as "Avatar<millis>.jpg", so each crop
        // writes a new file instead of overwriting the last one.
        File outputImage = new File(FileCacheDirs.getCacheDir(getActivity()), "Avatar" + date.getTime() + ".jpg");
        try {
            // cropPath is only logged here. If the URL cannot be built, the exception is logged
            // and cropUri is still set below.
            cropPath = outputImage.toURL().getPath();
            Log.e("url", cropPath);
        } catch (MalformedURLException e) {
            Log.e("exception", String.valueOf(e));
            e.printStackTrace();
        }
        cropUri = Uri.fromFile(outputImage);
        // From Android N on, the crop activity is given read access to the input URI, which may be
        // a FileProvider URI from openCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inputIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        inputIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(inputIntent, CROP_REQUEST);
    }

    private void showCroppedImage() {
        // Reads the crop file straight from its path, shows it, then uploads that same path so the
        // file name becomes the avatar name. If the file is missing, only the stack trace is
        // printed and nothing is uploaded.
        if (!cropUri.getPath().equals("")) {
            try {
                avatarBitmap = BitmapFactory.decodeStream(new FileInputStream(cropUri.getPath()));
                Log.e("width", String.valueOf(avatarBitmap.getWidth()));
                Log.e("height", String.valueOf(avatarBitmap.getHeight()));
                headImage.setImageBitmap(avatarBitmap);
                saveProfile(cropUri.getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /*检查相机权限*/
    private void checkCameraPermission() {
        Log.e("RegisterNextFragment", "checkPermission");
        // Only CAMERA is checked here. If it is granted, the camera opens even when storage access
        // is not.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears if either permission was denied before. Both
            // permissions are always requested together under MY_CAREMA.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.phone_state_permission_not_camera))
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Constant.MY_CAREMA);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_CAREMA);
            }
        } else {
            openCamera();
        }
    }

    //创建intent调用系统相机，拍摄的照片通过MediaStore.EXTRA_OUTPUT写入指定文件
    private void openCamera() {
        // The name is fixed, so each photo overwrites the previous one in the cache directory
        // before it is cropped.
        String filename = "Photo.jpg";
        File filepath = new File(FileCacheDirs.getCacheDir(getActivity()), filename);
        Log.e("camera", getActivity().getPackageName()+".provider");
        Intent openCameraIntent = new Intent();
        // 判断版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            Log.e("camera", getActivity().getPackageName()+".fileprovider");
            cameraUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".fileprovider", filepath);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(filepath);
        }
        openCameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, CAMERA_REQUEST);
    }

    //权限响应
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.MY_CAREMA:
                // Only the first result is checked. For MY_CAREMA that is CAMERA, since it comes
                // first in the request array, so the storage result does not decide whether the
                // camera opens. An empty array, as when the request is interrupted, opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            case Constant.MY_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                }
                break;
        }
    }

    @Override
    public void initToolbar(View view, String title, int toolbarId) {
        super.initToolbar(view, title, toolbarId);
    }

    /**
     * Created on the thread that builds the fragment, so each message is handled on that thread's
     * looper. What 1 shows errorMessage as a toast while the fragment is valid, and what 2 shows
     * avatarBytes as the avatar when they are set.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isFragmentInvalid()) return;
                    ToastUtil.showToast(getActivity(), errorMessage);
                    break;
                case 2:
                    if (avatarBytes != null) {
                        Bitmap bit = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                        headImage.setImageBitmap(bit);
                    }
                    break;
            }
        }
    };

    /**
     * Uploads the profile as shown (nickname, gender, age) and, when avatarFile is not "", the
     * avatar file. The server's message is shown as a toast.
     */
    private void saveProfile(String avatarFile) {
        // headername is the last path part of the file. For example, ".../cache/Avatar123.jpg"
        // gives "Avatar123.jpg", and it is "" when no avatar is sent.
        String headername = avatarFile.equals("") ? "" : new File(avatarFile).getName();
        // Nickname, age and gender are read from the views at call time, so the server gets
        // exactly what the screen shows.
        AppManager.getInstance().getDataStore().updateUserInfo(avatarFile, headername,
                nicknameEdit.getText().toString(), ageText.getText().toString(), genderText.getText().toString(),
                new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result result) {
                        // The reply can arrive after the fragment is detached, so the toast is
                        // shown only while the fragment is still valid.
                        if (!isFragmentInvalid()) {
                            ToastUtil.showToast(getActivity(), result.getResult());
                        }
                    }
                }, volleyErrorListener, errorCallback);
    }

    //错误处理监听
    private ResponseUtils.ResponseCallback<ErrorResult> errorCallback = new ResponseUtils.ResponseCallback<ErrorResult>() {
        @Override
        public void onResult(ErrorResult result) {
            Log.e("pwderror", result.getResult());
            errorMessage = result.getResult();
            messageHandler.sendEmptyMessage(1);
        }
    };

    private Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the generic network error only while the fragment is attached, and only if the
            // same request brought no server error message, which is cleared here.
            if (getActivity() != null && isAdded() && errorMessage.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.http_error), Toast.LENGTH_LONG).show();
                Log.e("volley", error.toString());
            }
            errorMessage = "";
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
