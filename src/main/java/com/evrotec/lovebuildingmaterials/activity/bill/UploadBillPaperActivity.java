/*
 * Lets the user pick up to nine repayment-voucher images, upload each one as soon as it is chosen,
 * and then submit the returned image URLs with a remark. Tapping the grid's add cell checks camera
 * and storage permissions and opens a chooser, which starts either the camera or the gallery.
 * onActivityResult sets imgFile and calls uploadImage, which passes the file through
 * FileUtil.zipImageFile before sending it. Server replies reach the handler by message code: an
 * upload reply appends its URL to imgList, and changeSubmitStatus then moves the "add" placeholder
 * back to the end and updates the submit button. A successful submit opens the result screen and
 * closes this one, while the tips reply fills in the explanation text that is requested at start.
 */
package com.evrotec.lovebuildingmaterials.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.OrderPaperData;
import com.evrotec.lovebuildingmaterials.data.UploadImgData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog;
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传还款凭证
 */
public class UploadBillPaperActivity extends BaseActivity {

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.et_message)
    private EditText et_message;
    @ViewInject(R.id.tv_paper_tips)
    private TextView tv_paper_tips;
    @ViewInject(R.id.tv_submit)
    private CheckedTextView tv_submit;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Grid adapter bound directly to imgList, so list changes appear only after
     * notifyDataSetChanged, and adapter positions equal list indices.
     */
    private BaseQuickAdapter mAdapter;
    private String imgPath;
    /**
     * The gallery file, or the target file of a camera shot, that uploadImage reads.
     */
    private File imgFile;
    /**
     * Uploaded image URLs in upload order, plus at most one "add" placeholder, which
     * changeSubmitStatus keeps as the last entry.
     */
    private List<String> imgList;
    private ChooseImageDiglog chooseImageDiglog;
    /**
     * Cap on list entries including the placeholder: 8 images plus the placeholder make 9 entries,
     * and a ninth image leaves 9 real entries with no placeholder, so no further add cell appears.
     */
    private int MaxImgSize = 9;
    /**
     * Receives HttpResults replies; msg.what is the code passed to getData or uploadImage, and
     * msg.obj is the parsed response of the type given there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10037://上传图片
                    UploadImgData uploadImgData = (UploadImgData) msg.obj;
                    if (uploadImgData.isSuccess()) {
                        // An empty URL in a successful reply is dropped without touching the list.
                        if (!TextUtils.isEmpty(uploadImgData.getData().getImg_url())) {
                            // The URL lands after the placeholder; changeSubmitStatus then moves
                            // the placeholder back to the end and refreshes the grid.
                            imgList.add(uploadImgData.getData().getImg_url());
                            changeSubmitStatus();
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(uploadImgData.getMsg());
                    }
                    break;
                case 10072://用户上传还款凭证
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        // On success the result screen is opened and this activity is finished, so
                        // going back does not return to the filled form.
                        startActivity(new Intent(UploadBillPaperActivity.this, UploadBillResultActivity.class));
                        finish();
                    } else {
                        ToastUtils.getInstance().showCenterToast(baseData.getMsg());
                    }
                    break;

                case 10094://获取上传还款凭证说明
                    OrderPaperData paperData = (OrderPaperData) msg.obj;
                    if (paperData.isSuccess()) {
                        // The tips arrive as HTML and are rendered with Html.fromHtml.
                        tv_paper_tips.setText(Html.fromHtml(paperData.data.getTips()));
                    } else {
                        ToastUtils.getInstance().showCenterToast(paperData.getMsg());
                    }
                    break;
            }
        }
    };

    /**
     * Both permissions must be granted before the image chooser is shown.
     */
    private String[] permission = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bill);
        ViewUtils.inject(this);
        init();
        // Restores the camera target saved in onSaveInstanceState, so a camera result (request 2)
        // can still use it if the activity was recreated while the camera app was open.
        imgFile = FileUtil.restoreFileState(savedInstanceState, "imgFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileUtil.saveFileState(outState, "imgFile", imgFile);
    }

    private void init() {
        tv_title.setText("上传还款凭证");
        imgList = new ArrayList<>();
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_img, imgList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Clears the image first because a recycled holder may still show a previous
                // bitmap.
                helper.setImageBitmap(R.id.iv_show, null);
                // The placeholder cell shows only the add button; real cells show the image and a
                // delete button, and each child click goes to the listener set below.
                if (TextUtils.equals("add", item)) {
                    helper.setGone(R.id.iv_defult_add, true).setGone(R.id.ib_delete, false).setGone(R.id.iv_show, false)
                            .addOnClickListener(R.id.iv_defult_add);
                } else {
                    helper.setGone(R.id.iv_defult_add, false).setGone(R.id.ib_delete, true).setGone(R.id.iv_show, true)
                            .addOnClickListener(R.id.iv_show).addOnClickListener(R.id.ib_delete);
                    ImageLoaderUtil.showImg(item, (ImageView) helper.getView(R.id.iv_show));
                }
            }
        };
        recycleview.setAdapter(mAdapter);
        // Three columns; the two decorations add the horizontal and vertical spacing drawables
        // between cells.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_space_width_2dp));

        DividerItemDecoration itemDecoration2 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration2.setDrawable(getResources().getDrawable(R.drawable.item_space_height_2dp));

        recycleview.addItemDecoration(itemDecoration);
        recycleview.addItemDecoration(itemDecoration2);

        recycleview.setLayoutManager(manager);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ib_delete:
                        // Removing at the adapter position works because the adapter shows imgList
                        // directly; the placeholder cell has no delete button, so it is not
                        // removed here.
                        imgList.remove(position);
                        changeSubmitStatus();
                        break;
                    case R.id.iv_defult_add:
                        checkPermission();
                        break;
                    case R.id.iv_show:
                        // Keeps the placeholder string from being opened as an image.
                        if (TextUtils.equals("add", imgList.get(position))) {
                            return;
                        }
                        ImageZoomDialog imageZoomDialog = new ImageZoomDialog(UploadBillPaperActivity.this, R.style.ShopTabDialog, 0, 0, imgList.get(position));
                        imageZoomDialog.show();
                        break;
                }
            }
        });
        // Run once on the empty list, so the grid starts with only the add cell and submit
        // disabled.
        changeSubmitStatus();

        getTips();
    }

    @OnClick({R.id.iv_left, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit:
                submitPaper();
                break;
        }
    }

    /**
     * Restores the placeholder rule after each list change: it removes the "add" entry, appends it
     * again if the list is below MaxImgSize, refreshes the grid and sets submit. Example: [u1,
     * add, u2] becomes [u1, u2, add] with submit enabled; deleting the last image gives [add] with
     * submit disabled.
     */
    private void changeSubmitStatus() {
        //移除添加按钮
        for (Iterator<String> iterator = imgList.iterator(); iterator.hasNext(); ) {
            String str = iterator.next();
            if (TextUtils.equals("add", str)) {
                iterator.remove();
                // At most one placeholder exists, so the scan stops at the first one found.
                break;
            }
        }
        //重新添加到最后一位
        if (imgList.size() < MaxImgSize) {
            imgList.add("add");
        }
        mAdapter.notifyDataSetChanged();
        // A size above 1 means at least one image besides the placeholder, or nine images with no
        // placeholder.
        tv_submit.setEnabled(imgList.size() > 1);
    }

    //获取上传还款凭证说明语
    private void getTips() {
        // The request sends no parameters, and the reply code matches the tips case in the
        // handler.
        String api = Config.getUrlPost("UserReceivable", "getBillBankTransferInfo");
        HttpResults httpResults = new HttpResults(this, handler, true, "正在获取数据...");
        Params params = new Params();
        httpResults.getData(api, HttpResults.HTTPPOST, new OrderPaperData(), params, 10094);
    }

    /**
     * 提交上传还款凭证
     */
    private void submitPaper() {
        // Joins the URLs with "|", skipping the placeholder and empty entries, and puts a
        // separator after each one: URLs a and b give "a|b|".
        StringBuffer path = new StringBuffer();
        for (String s : imgList) {
            if (!TextUtils.isEmpty(s) && !TextUtils.equals("add", s))
                path.append(s).append("|");
        }
        // An empty buffer means no real image is in the list, so nothing is sent.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.getInstance().showCenterToast("请选择凭证后提交");
            return;
        }
        String api = Config.getUrlPost("UserReceivable", "commitBillBankTransfer");
        HttpResults httpResults = new HttpResults(this, handler, true, "正在提交凭证...");
        Params params = new Params();
        params.put("pay_img_path",path.toString());
        // The remark is sent exactly as typed and may be empty.
        params.put("user_remark",et_message.getText().toString());
        httpResults.getData(api, HttpResults.HTTPPOST, new BaseData(), params, 10072);
    }

    public void uploadImage() {
        // The path returned by FileUtil.zipImageFile with the 1M limit is uploaded under the form
        // field "file", rather than imgFile itself.
        String filePath = FileUtil.zipImageFile(imgFile, FileUtil.MAX_UPLOAD_SIZE_1M);
        String api = Config.getUrlPost("Tools", "uploadImg");
        HttpResults httpResults = new HttpResults(this, handler, true, "正在上传图片...");
        Params params = new Params();
        httpResults.uploadImage(api, HttpResults.HTTPPOST, new UploadImgData(), params, 10037, new File(filePath), "file");
    }

    private void checkPermission() {
        // If the permissions are already granted the chooser opens at once; otherwise it opens
        // only when the callback reports that all requested permissions were granted.
        if (XXPermissions.isGranted(this, permission)) {
            chooseImageDiglog = new ChooseImageDiglog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser's clicked view decides the source: tv_camera starts the camera,
                    // and any other view opens the gallery.
                    openCameraOrPhoto(v.getId() == R.id.tv_camera);
                }
            });
            chooseImageDiglog.show();
        } else {
            XXPermissions.with(UploadBillPaperActivity.this)
                    .permission(permission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                chooseImageDiglog = new ChooseImageDiglog(UploadBillPaperActivity.this, new View.OnClickListener() {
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

    private void openCameraOrPhoto(boolean iscam) {
        if (iscam) {
            try {
                File uploadImageBox = null;
                // Photos go to the public Pictures folder when external storage is mounted, or to
                // an app-private directory otherwise; the folder is created if it is missing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    uploadImageBox = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                } else {
                    uploadImageBox = BaseApplication.mAppInstance.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_APPEND);
                }
                if (!uploadImageBox.exists()) {
                    uploadImageBox.mkdirs();
                }
                LogUtils.d("log", uploadImageBox.getAbsolutePath());
                //手机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A timestamped name gives each shot its own file, and imgFile is set before the
                // camera starts so onActivityResult can find the photo.
                imgFile = new File(uploadImageBox, "ajc_" + System.currentTimeMillis() + ".jpg");
                Uri uri = UriUtil.getUri(this, imgFile);
                // From API 24 on, this flag grants the camera app read access to the URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // Request code 2 marks a camera result in onActivityResult.
                startActivityForResult(intent, 2);

            } catch (Exception e) {
                // Any failure while preparing or starting the camera only shows a toast.
                ToastUtils.getInstance().showToast("打开照相机错误");
                e.printStackTrace();
            }
        } else {
            //相册
            Intent intent1 = new Intent();
            intent1.setType("image/*");
            intent1.setAction(Intent.ACTION_PICK);
            // Request code 1 marks a gallery pick in onActivityResult.
            startActivityForResult(intent1, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1://相册
                Uri uri = data.getData();
                // The content URI must resolve to a real file path, because the upload reads a
                // File.
                if (uri == null || TextUtils.isEmpty(UriUtil.getRealFilePath(this, uri))) {
                    ToastUtils.getInstance().showToast("选择图片异常");
                    return;
                }
                imgPath = UriUtil.getRealFilePath(this, uri);
                imgFile = new File(imgPath);
                LogUtils.d("log", "相册path=" + imgPath);
                uploadImage();
                break;
            case 2://拍照
                LogUtils.d("log", "拍照path=" + imgFile.getAbsolutePath());
                if (TextUtils.isEmpty(imgFile.getAbsolutePath())) {
                    ToastUtils.getInstance().showToast("拍照图片异常");
                    return;
                }
                // FileUtil.notifyCamera is called with the new photo before it is uploaded.
                FileUtil.notifyCamera(this, imgFile);
                imgPath = imgFile.getAbsolutePath();
                uploadImage();
                break;
        }
    }
}
