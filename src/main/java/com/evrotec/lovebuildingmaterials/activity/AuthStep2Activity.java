/*
 * Collects certification details for a company or a person, uploads each photo to the server as
 * soon as it is picked, then submits the returned image URLs with the typed names; when opened
 * with a positive status it instead shows the stored certification read-only. A tap on an image
 * sets idCardType and runs checkPermission, which opens the chooser dialog, then
 * openCameraOrPhoto, onActivityResult and uploadImage. The upload result comes back through the
 * handler as code 10037 and goes to showImg, which keeps the URL for checkSubmit. checkSubmit's
 * request returns as code 10098. The fields type, idCardType and imgFile carry state between these
 * asynchronous steps.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.AuthData;
import com.evrotec.lovebuildingmaterials.data.UploadImgData;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 认证第2步
 */
public class AuthStep2Activity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_company_name)
    private EditText et_company_name;
    @ViewInject(R.id.iv_card1)
    private ImageView iv_card1;
    @ViewInject(R.id.iv_card2)
    private ImageView iv_card2;
    @ViewInject(R.id.iv_company_img)
    private ImageView iv_company_img;
    @ViewInject(R.id.tv_idcard1_text)
    private TextView tv_idcard1_text;
    @ViewInject(R.id.tv_idcard2_text)
    private TextView tv_idcard2_text;
    @ViewInject(R.id.llt_company_image)
    private LinearLayout llt_company_image;
    @ViewInject(R.id.et_user_name)
    private EditText et_user_name;
    @ViewInject(R.id.tv_submit)
    private TextView tv_submit;
    @ViewInject(R.id.llt_company)
    private LinearLayout llt_company;
    @ViewInject(R.id.rlt_person_image)
    private RelativeLayout rlt_person_image;

    /**
     * Certification kind read from the "type" extra, defaulting to 1: 2 means a person, and 1 or 3
     * mean a company. showImg and checkSubmit treat every value other than 2 as a company, and the
     * value is sent as user_type.
     */
    private int type = 1;
    /**
     * Server URL of the ID card front, set only by showImg after a successful upload; a person
     * submission needs both this and idCardPath2.
     */
    private String idCardPath1;
    private String idCardPath2;
    private String companyImgpth; //公司照
    /**
     * Set by the click that started the pick and read only later in showImg, so it reflects the
     * last ID card tapped before the upload finished.
     */
    private int idCardType; //1，正面  2，反面
    private String imgPath;//图片路径
    /**
     * Camera target file created before the camera starts, or the gallery file resolved
     * afterwards; uploadImage compresses it, and showImg previews the company licence from it.
     */
    private File imgFile;
    private ChooseImageDiglog chooseImageDiglog;

    /**
     * A value above 0 switches the screen to read-only display and lets back exit without
     * confirmation.
     */
    private int status; //认证状态
    private UserInfo userInfo;

    /**
     * Receives HttpResults replies; the what codes match the ones passed to uploadImage (10037)
     * and checkSubmit (10098).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10037://上传图片
                    UploadImgData uploadImgData = (UploadImgData) msg.obj;
                    // A successful upload with an empty URL is ignored silently, so no path is
                    // stored and submit will still complain.
                    if (uploadImgData.isSuccess()) { //上传成功
                        if (!TextUtils.isEmpty(uploadImgData.getData().getImg_url()))
                            showImg(uploadImgData.getData().getImg_url());
                    } else {
                        ToastUtils.getInstance().showCenterToast(uploadImgData.getMsg());
                    }
                    break;
                case 10098://认证
                    AuthData authData = (AuthData) msg.obj;
                    if (authData.isSuccess()) {
                        startActivity(new Intent(AuthStep2Activity.this, AuthOKActivity.class)
                                .putExtra("tips", StringUtils.checkStr(authData.data.certify_tips)));
                        // Posts an empty string under the LOGIN_SUCCESS tag so subscribers for
                        // that tag can react to the new certification before this screen closes.
                        EventBus.getDefault().post("", "LOGIN_SUCCESS");
                        finish();
                    } else {
                        ToastUtils.getInstance().showCenterToast(authData.getMsg());
                    }
                    break;
            }
        }
    };

    //点击事件
    @OnClick(value = {R.id.iv_left, R.id.tv_submit, R.id.iv_card1, R.id.tv_idcard1_text, R.id.iv_card2, R.id.tv_idcard2_text, R.id.iv_company_img})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://返回按钮
                onBackPressed();
                break;
            case R.id.tv_submit://提交
                checkSubmit();
                break;
            case R.id.iv_card1://身份证正面
            case R.id.tv_idcard1_text://身份证正面
                // idCardType must be set before checkPermission, because the upload that consumes
                // it finishes asynchronously later.
                idCardType = 1;
                checkPermission();
                break;
            case R.id.iv_card2://身份证反面
            case R.id.tv_idcard2_text://身份证反面
                idCardType = 2;
                checkPermission();
                break;
            // The licence tap leaves idCardType unchanged, which has no effect because showImg
            // ignores it unless type is 2.
            case R.id.iv_company_img://上传企业执照
                checkPermission();
        }
    }

    /**
     * 上传图片完成，展示图片
     *
     * @param imgUrl
     */
    private void showImg(String imgUrl) {
        // Decides which field receives the uploaded URL: for a person, idCardType picks front or
        // back; otherwise it is the company licence.
        if (type == 2) { //个人认证
            if (idCardType == 1) {
                idCardPath1 = imgUrl;
                ImageLoaderUtil.showTopRoundImg(imgUrl, iv_card1);
                tv_idcard1_text.setText("重新提交");
            } else {
                idCardPath2 = imgUrl;
                ImageLoaderUtil.showTopRoundImg(imgUrl, iv_card2);
                tv_idcard2_text.setText("重新提交");
            }
        } else {//公司
            companyImgpth = imgUrl;
            // The preview is loaded from the local original file, not from imgUrl, so it depends
            // on imgFile still pointing at the picture just uploaded.
            ImageLoaderUtil.displayFromSDCard(imgFile.getAbsolutePath(), iv_company_img);
        }
    }

    //点击提交
    private void checkSubmit() {
        // Checks run in order and stop at the first failure: person photos, or company name then
        // licence, and finally the contact name shared by both kinds.
        if (type == 2) { //个人
            if (TextUtils.isEmpty(idCardPath1) || TextUtils.isEmpty(idCardPath2)) {
                ToastUtils.getInstance().showCenterToast("请上传身份证照片");
                return;
            }
        } else {
            if (TextUtils.isEmpty(et_company_name.getText().toString().trim())) {
                ToastUtils.getInstance().showCenterToast("请填写公司名称");
                return;
            }
            if (TextUtils.isEmpty(companyImgpth)) {
                ToastUtils.getInstance().showCenterToast("请上传公司营业执照");
                return;
            }
        }

        if (TextUtils.isEmpty(et_user_name.getText().toString().trim())) {
            ToastUtils.getInstance().showCenterToast("请填写联系人姓名");
            return;
        }

        // Sends only the fields of the chosen kind: face_card and back_card for a person,
        // company_name and zhizhao for a company, plus contacts_name for both.
        Params params = new Params();
        params.put("user_type", "" + type);
        if (type == 2) { //个人
            params.put("face_card", idCardPath1);
            params.put("back_card", idCardPath2);
        } else {
            params.put("company_name", et_company_name.getText().toString().trim());
            params.put("zhizhao", companyImgpth);
        }
        params.put("contacts_name", et_user_name.getText().toString().trim());

        // The reply is delivered to the handler as message 10098 while a "certifying" progress
        // message is shown.
        String url = Config.getUrlPost("user", "userCertify");
        new HttpResults(this, handler, true, "正在认证中...").
                getData(url, HttpResults.HTTPPOST, new AuthData(), params, 10098);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_step2);
        ViewUtils.inject(this);
        // The extras are read before init, because init uses type and status to choose the layout
        // and the read-only mode.
        type = getIntent().getIntExtra("type", 1);
        status = getIntent().getIntExtra("status", 0);
        // userInfo is loaded only for an existing certification; init checks both status and
        // userInfo before filling the form.
        if (status > 0)
            userInfo = BaseUtil.getUserInfo();
        init();
    }

    private void init() {
        tv_title.setText("认证");

        // Types 1 and 3 show the company section and hide the ID card images, 2 does the reverse,
        // and any other value leaves the layout defaults.
        switch (type) {
            case 1:
            case 3://企业
                llt_company.setVisibility(View.VISIBLE);
                llt_company_image.setVisibility(View.VISIBLE);
                rlt_person_image.setVisibility(View.GONE);
                break;
            case 2://个人
                llt_company.setVisibility(View.GONE);
                llt_company_image.setVisibility(View.GONE);
                rlt_person_image.setVisibility(View.VISIBLE);
                break;
        }

        // Read-only mode hides submit, fills the stored values and disables the inputs and image
        // taps, so no upload or submission can start.
        if (status > 0 && userInfo != null) { //显示认证信息
            tv_submit.setVisibility(View.GONE);
            switch (type) {
                case 1:
                case 3://企业
                    et_company_name.setText(StringUtils.checkStr(userInfo.company_name));
                    et_user_name.setText(StringUtils.checkStr(userInfo.contacts_name));
                    ImageLoaderUtil.showImg(userInfo.zhizhao, iv_company_img);
                    et_company_name.setEnabled(false);
                    et_user_name.setEnabled(false);
                    iv_company_img.setEnabled(false);
                    break;
                case 2://个人
                    et_user_name.setText(StringUtils.checkStr(userInfo.contacts_name));
                    ImageLoaderUtil.showImg(userInfo.face_card, iv_card1);
                    ImageLoaderUtil.showImg(userInfo.back_card, iv_card2);
                    et_user_name.setEnabled(false);
                    iv_card1.setEnabled(false);
                    iv_card2.setEnabled(false);
                    tv_idcard1_text.setVisibility(View.GONE);
                    tv_idcard2_text.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //开始上传
    public void uploadImage() {
        if (imgFile == null) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择");
            return;
        }
        // An empty result means compression produced no file, so nothing is sent.
        String zipPath = FileUtil.zipImageFile(imgFile, FileUtil.MAX_UPLOAD_SIZE_500K);
        if (TextUtils.isEmpty(zipPath)) {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择");
            return;
        }
        String url = Config.getUrlPost("Tools", "uploadImg");
        Params params = new Params();
        new HttpResults(this, handler, true, "正在上传图片...").uploadImage(url,
                HttpResults.HTTPPOST, new UploadImgData(), params, 10037,
                new File(zipPath), "file");
    }


    /**
     * Camera and storage write access are both required; the chooser opens only when every entry
     * is granted.
     */
    private String[] permission = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    //检查权限
    private void checkPermission() {
        // When permissions are already held the chooser opens at once; otherwise they are
        // requested first, and a partial grant shows a toast instead of the dialog.
        if (XXPermissions.isGranted(this, permission)) {
            chooseImageDiglog = new ChooseImageDiglog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera opens only when the tapped view is tv_camera; any other view
                    // reported by the dialog opens the gallery.
                    openCameraOrPhoto(v.getId() == R.id.tv_camera);
                }
            });
            chooseImageDiglog.show();
        } else {
            XXPermissions.with(this).permission(permission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                chooseImageDiglog = new ChooseImageDiglog(AuthStep2Activity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCameraOrPhoto(v.getId() == R.id.tv_camera);
                                    }
                                });
                                chooseImageDiglog.show();
                            } else {
                                ToastUtils.getInstance().showToast("未同意全部的权限!");
                            }
                        }
                    });
        }
    }


    /**
     * Request code 2 is the camera and 1 is the gallery; onActivityResult branches on these same
     * numbers.
     */
    private void openCameraOrPhoto(boolean isPhontoGraph) {
        if (isPhontoGraph) {
            try {
                File path;
                // Uses the public Pictures folder when external storage is mounted, or else an app
                // directory named after it.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                } else {
                    path = BaseApplication.mAppInstance.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_APPEND);
                }
                if (!path.exists()) {
                    path.mkdirs();
                }
                LogUtils.d("log", path.getAbsolutePath());
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Names the file with the current millisecond time, such as ajc_ followed by the
                // millis value and .jpg. It is stored in imgFile before launching so the result
                // handler knows where the photo went.
                imgFile = new File(path, "ajc_" + System.currentTimeMillis() + ".jpg");
                Uri fileUri = UriUtil.getUri(this, imgFile);
                // On Android N and later the camera receives a URI from UriUtil and is granted
                // read access to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                ToastUtils.getInstance().showToast("打开照相机错误");
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving any earlier upload and the stored paths
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://相册
                    Uri uri = data.getData();
                    // A gallery item whose real path cannot be resolved is rejected, because
                    // uploading needs a local File.
                    if (null == uri || TextUtils.isEmpty(UriUtil.getRealFilePath(this, uri))) {
                        ToastUtils.getInstance().showToast("选择图片异常");
                        return;
                    }
                    imgPath = UriUtil.getRealFilePath(this, uri);
                    imgFile = new File(imgPath);
                    LogUtils.d("log", "相册path=" + imgPath);
                    uploadImage();
                    break;
                case 2://照相
                    // imgFile is an ordinary field, so it is null if the activity was recreated
                    // while the camera was open, and then the photo is dropped.
                    if (imgFile == null || TextUtils.isEmpty(imgFile.getAbsolutePath())) {
                        ToastUtils.getInstance().showToast("拍照图片异常");
                        return;
                    }
                    LogUtils.d("log", "拍照path=" + imgFile.getAbsolutePath());
                    //把照片添加到系统相册
                    FileUtil.notifyCamera(this, imgFile);
                    imgPath = imgFile.getAbsolutePath();
                    uploadImage();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing editable, back just closes; otherwise a dialog warns that the entered data
        // will be lost and closes only on the first button.
        if (status > 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("退出后，已填写内容会被清空！\n确定要退出认证吗？");
            builder.setPositiveButton("放弃认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setNegativeButton("再坚持一下", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and clears the handler so a late upload or certify reply is not
        // handled after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
