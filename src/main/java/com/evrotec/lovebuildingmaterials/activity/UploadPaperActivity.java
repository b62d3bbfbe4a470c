/*
 * Lets the user attach payment voucher images to an order, add a remark, and submit them, and
 * shows the review state of an earlier submission. On creation it posts the order_id to fetch the
 * transfer info; each HttpResults response comes back through the handler, keyed by the code that
 * was passed with the request. showStatus fills the image grid, the remark tags and the remark
 * text from that info, and for statuses 0, 1 and 2 it locks editing; for -1 it shows the checker's
 * remark and an add tile. An image taken with the camera or picked from the gallery is compressed
 * and uploaded, and the returned URL is added to imgList. Submitting joins those URLs with "|" and
 * posts them with the remark.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.Manifest;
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
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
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
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog;
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 上传凭证页面
 */
public class UploadPaperActivity extends BaseActivity{

    /**标题*/
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    /**凭证列表*/
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    /**凭证提示*/
    @ViewInject(R.id.tv_paper_tips)
    private TextView tv_paper_tips;
    /**提交按钮*/
    @ViewInject(R.id.tv_submit)
    private CheckedTextView tv_submit;
    /**
     * Made visible only when status is -1 and the checker's remark is non-empty.
     */
    @ViewInject(R.id.tv_fail_text)
    private TextView tv_fail_text;
    /**
     * Grid adapter over imgList, where an entry equal to "add" is drawn as the add tile instead of
     * an image.
     */
    private BaseQuickAdapter mAdapter;
    /**
     * 默认图片集合
     **/
    private List<String> imgList;
    /**
     * 最大上传图片数量
     */
    private int MaxImgSize = 9;
    /**
     * 弹出的选择图片类型dialog
     */
    private ChooseImageDiglog chooseImageDiglog;
    /**
     * msg.what is the code given to getData or uploadImage, and msg.obj is cast to the same type
     * that was passed as the response template in that call.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10037: {
                /*上传图片数据*/
                    UploadImgData data = (UploadImgData) msg.obj;
                    // Only a success with a non-empty URL changes the list. Given [a, add], adding
                    // b gives [a, add, b], and changeSubmitStatus then turns it into [a, b, add].
                    if (data.isSuccess()) {
                        if (!TextUtils.isEmpty(data.getData().getImg_url())) {
                            imgList.add(data.getData().getImg_url());
                            changeSubmitStatus();
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.getMsg());
                    }
                    break;
                }
                case 10071: {
                /*凭证审核数据*/
                    OrderPaperData data = (OrderPaperData) msg.obj;
                    if (data.isSuccess()) {
                        // paperInfo is assigned before showStatus because the image adapter's
                        // convert reads paperInfo's status to decide whether to show delete icons.
                        paperInfo=data.data;
                        showStatus();
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.getMsg());
                    }
                    break;
                }
                case 10072:{
                /*提交凭证结果*/
                    BaseData data = (BaseData) msg.obj;
                    // On success the page closes, and the server message is toasted in both cases.
                    if (data.isSuccess()) {
                        //提交成功后关闭页面
                        finish();
                    }
                    ToastUtils.getInstance().showCenterToast(data.getMsg());
                    break;
                }
            }
        }
    };

    /**订单id*/
    private String orderId;
    /**
     * Stays null until the first successful 10071 response. Real image rows read its
     * order_bank_transfer_info, so they can only be bound after it is set.
     */
    private OrderPaperData.OrderPaperInfo  paperInfo;

    /**
     * Holds the remark tags currently selected; lableAdapter checks a chip when its text is in
     * this set.
     */
    private  HashSet hashSet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_paper);
        // Injection has to run before init, because init uses the injected views.
        ViewUtils.inject(this);
        //获取传递参数
        orderId = getIntent().getStringExtra("order_id");
        init();
        // Restores the camera target file that onSaveInstanceState stored, so a camera result
        // still finds it after the activity is recreated.
        imgFile = FileUtil.restoreFileState(savedInstanceState, "imgFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileUtil.saveFileState(outState, "imgFile", imgFile);
    }

    /**
     * Both adapters are built before getPaperResult is called, so they exist when the handler's
     * status response arrives.
     */
    private void init(){
        tv_title.setText("上传凭证");
        imgList = new ArrayList<>();
        // Created once and wrapped by lableAdapter; showStatus clears and refills this same list
        // so the adapter's reference stays valid.
        messageTag=new ArrayList<>();

        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_img, imgList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Clears the bitmap so a recycled holder does not keep showing its previous image
                // while the new one loads.
                helper.setImageBitmap(R.id.iv_upload_img, null);
                if (TextUtils.equals("add", item)) {
                    helper.setGone(R.id.iv_defult_add, true)
                            .setGone(R.id.iv_delete, false)
                            .setGone(R.id.iv_upload_img, false)
                            .addOnClickListener(R.id.iv_defult_add);
                } else {
                    helper.setGone(R.id.iv_defult_add, false)
                            .setGone(R.id.iv_upload_img, true);
                    ImageLoaderUtil.showImg(item, (ImageView) helper.getView(R.id.iv_upload_img));
                    // The delete icon shows only when the status is -1 (rejected), so images under
                    // review or approved cannot be removed.
                    helper.setGone(R.id.iv_delete,paperInfo.order_bank_transfer_info.status==-1)
                            .addOnClickListener(R.id.iv_upload_img)
                            .addOnClickListener(R.id.iv_delete);
                }

            }

        };
        recycleview.setAdapter(mAdapter);
        // Three images per row; the two decorations add 2dp gaps between columns and between rows.
        GridLayoutManager manager=new GridLayoutManager(this, 3);
        DividerItemDecoration dividerWidth=new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        dividerWidth.setDrawable(getResources().getDrawable(R.drawable.item_space_width_2dp));
        DividerItemDecoration dividerHeight=new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerHeight.setDrawable(getResources().getDrawable(R.drawable.item_space_height_2dp));
        recycleview.addItemDecoration(dividerWidth);
        recycleview.addItemDecoration(dividerHeight);
        recycleview.setLayoutManager(manager);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int postion) {
                switch (view.getId()) {
                    case R.id.iv_defult_add: {
                        checkPermission();
                        break;
                    }
                    case R.id.iv_upload_img: {
                        //判断+号不允许点击
                        if (TextUtils.equals(imgList.get(postion), "add")) {
                            return;
                        }
                        ImageZoomDialog dialog = new ImageZoomDialog(UploadPaperActivity.this, R.style.ShopTabDialog, 0, 0, imgList.get(postion));
                        dialog.show();
                        break;
                    }
                    case R.id.iv_delete:{
                        //删除列表中的数据
                        imgList.remove(postion);
                        changeSubmitStatus();
                        break;
                    }
                }
            }
        });

        hashSet=new HashSet();
        // Lays the tag chips out left to right, starting at the row's start edge.
        FlexboxLayoutManager fManager = new FlexboxLayoutManager(this);
        //设置主轴排列方式
        fManager.setFlexDirection(FlexDirection.ROW);
        //设置项目对齐方式
        fManager.setJustifyContent(JustifyContent.FLEX_START);
        recycleview_lable.setLayoutManager(fManager);
        lableAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_text, messageTag) {

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_item_text, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_item_text,hashSet.contains(item));
            }
        };
        recycleview_lable.setAdapter(lableAdapter);
        lableAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the tapped tag in the selection set, adds it to or removes it from the
                // remark text, then redraws all the chips.
                if (hashSet.contains(messageTag.get(position))){
                    hashSet.remove(messageTag.get(position));
                    changeMessageText(false, messageTag.get(position));
                }else{
                    hashSet.add(messageTag.get(position));
                    changeMessageText(true, messageTag.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        getPaperResult();
    }

    @OnClick({R.id.tv_submit, R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left:{
                finish();
                break;
            }
            case R.id.tv_submit:{
                //上传凭证
                submitPaper();
                break;

            }
        }
    }
    private BaseQuickAdapter lableAdapter;
    @ViewInject(R.id.recycleview_lable)
    private RecyclerView  recycleview_lable;
    public List<String> messageTag;

    @ViewInject(R.id.et_message)
    private EditText et_message;
    /**更新编辑框文本*/
    private void changeMessageText(boolean isChecked,String str){
        String old=et_message.getText().toString();
        if (isChecked){
            //添加
            if (!TextUtils.isEmpty(old)){
                str=old+"、"+str;
            }
        }else{
            //移除
            if (old.indexOf("、"+str)>-1){
                old=old.replaceFirst("、"+str,"");
            }else if(old.indexOf(str)>-1){
                old=old.replaceFirst(str,"");
            }
            if (old.startsWith("、"))
                old=old.replaceFirst("、","");
            str=old;
        }

        et_message.setText(str);
        // Moves the cursor to the end of the rewritten text.
        et_message.setSelection(et_message.getText().length());
    }

    private String imgPath;
    /**
     * Both camera and storage permission are asked for together; the chooser opens only when all
     * of them are granted.
     */
    private String[] permission={Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 图片集合变化后把add按钮移到末尾，并更新提交按钮是否可用
     */
    private void changeSubmitStatus() {
        for (Iterator iter = imgList.iterator(); iter.hasNext(); ) {
            String item = (String) iter.next();
            if (TextUtils.equals("add", item)) {
                iter.remove();
                break;
            }
        }
        if (imgList.size() < MaxImgSize)
            imgList.add("add");
        mAdapter.notifyDataSetChanged();
        tv_submit.setEnabled(imgList.size()>1);
    }

    /**
     * 根据审核状态刷新页面
     */
    private void showStatus(){
        // Without transfer info nothing is rendered and the page keeps its initial empty state.
        if (paperInfo==null || paperInfo.order_bank_transfer_info==null)
            return;
        // Replaces the tag list with the server's tags, keeping the same list object that
        // lableAdapter is bound to.
        if (paperInfo!=null && paperInfo.remark_tag!=null){
            messageTag.clear();
            messageTag.addAll(paperInfo.remark_tag);
            lableAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(paperInfo.order_bank_transfer_info.user_remark)){
            et_message.setText(paperInfo.order_bank_transfer_info.user_remark);
            et_message.setSelection(et_message.getText().length());
            // Pre-selects every tag whose text appears anywhere inside the saved remark, found by
            // substring match.
            for (String item:messageTag){
                if (paperInfo.order_bank_transfer_info.user_remark.contains(item)){
                    hashSet.add(item);
                }
            }
        }
        lableAdapter.notifyDataSetChanged();
        // The tips are parsed as HTML before they are displayed.
        tv_paper_tips.setText(Html.fromHtml(paperInfo.getTips()));
        imgList.clear();
        // The server's image list replaces the local one, so any earlier local entries are
        // discarded.
        imgList.addAll(paperInfo.order_bank_transfer_info.pay_img_list);
        switch (paperInfo.order_bank_transfer_info.status){
            // Status 0 is handled exactly like status 1: submit is disabled and reads as under
            // review, the remark is locked, and the tags are hidden.
            case 0:{
                tv_submit.setEnabled(false);
                tv_submit.setText("审核中");
                et_message.setEnabled(false);
                recycleview_lable.setVisibility(View.GONE);
                break;
            }
            case 1:{
                //审核中
                tv_submit.setEnabled(false);
                tv_submit.setText("审核中");
                et_message.setEnabled(false);
                recycleview_lable.setVisibility(View.GONE);
                break;
            }
            case 2:{
                //审核已通过
                tv_submit.setEnabled(false);
                tv_submit.setText("审核已通过");
                et_message.setEnabled(false);
                recycleview_lable.setVisibility(View.GONE);
                break;
            }
            // Submit stays disabled until an upload or delete calls changeSubmitStatus. The add
            // tile is appended only if fewer than MaxImgSize images came back.
            case -1:{
                //审核失败，显示原因并允许重新上传
                if (!TextUtils.isEmpty(paperInfo.order_bank_transfer_info.checker_remark)){
                    tv_fail_text.setVisibility(View.VISIBLE);
                    tv_fail_text.setText(StringUtils.checkStr(paperInfo.order_bank_transfer_info.checker_remark));
                }
                tv_submit.setEnabled(false);
                if (imgList.size() < MaxImgSize)
                    imgList.add("add");
                break;
            }
        }
        // The grid is redrawn once here for every handled status, after imgList has been refilled.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取审核结果
     */
    private void getPaperResult(){
        // Without an order id no request is sent, and the user gets a toast.
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.getInstance().showCenterToast("订单id为空，请返回后重试");
            return;
        }
        String url = Config.getUrlPost("orders", "getOrderBankTransferInfo");
        Params params = new Params();
        params.put("order_id", orderId);
        HttpResults httpRequest = new HttpResults(this, handler, true, "正在获取凭证数据...");
        // The response arrives in the handler as code 10071, with an OrderPaperData object.
        httpRequest.getData(url, HttpResults.HTTPPOST, new OrderPaperData(), params, 10071);
    }

    /**
     * 提交凭证
     */
    private void submitPaper() {
        // Joins every real URL with a trailing "|". For example, [u1, u2, add] gives "u1|u2|".
        StringBuffer stringBuffer=new StringBuffer();
        for (String item:imgList){
            if (!TextUtils.isEmpty(item) && !TextUtils.equals("add",item)){
                stringBuffer.append(item).append("|");
            }
        }
        // The result is empty when the list holds only the add tile or nothing at all, and then
        // nothing is sent.
        if (TextUtils.isEmpty(stringBuffer)){
            ToastUtils.getInstance().showCenterToast("请选择凭证后提交");
            return;
        }
        String url = Config.getUrlPost("Orders", "commitOrderBankTransfer");
        Params params = new Params();
        params.put("order_id", orderId);
        params.put("pay_img_path", stringBuffer.toString());
        // The remark is trimmed; it may be empty.
        params.put("user_remark", et_message.getText().toString().trim());
        HttpResults httpRequest = new HttpResults(this, handler, true, "正在提交凭证...");
        httpRequest.getData(url, HttpResults.HTTPPOST, new BaseData(), params, 10072);
    }

    /**上传图片文件*/
    private File imgFile;
    /**
     * imgFile must already point to the chosen or captured image. The compressed copy is sent as
     * the "file" part, and the result comes back as code 10037.
     */
    public void uploadImage() {
        String path = FileUtil.zipImageFile(imgFile, FileUtil.MAX_UPLOAD_SIZE_500K);// 压缩图片尺寸
        String url = Config.getUrlPost("Tools", "uploadImg");
        Params params = new Params();
        HttpResults httpRequest = new HttpResults(this, handler, true, "正在上传图片...");
        httpRequest.uploadImage(url, HttpResults.HTTPPOST, new UploadImgData(), params, 10037, new File(path), "file");
    }

    /**检查权限*/
    private void checkPermission() {
        // Both branches open the same chooser dialog. A click on tv_camera opens the camera, and
        // any other option opens the gallery.
        if (XXPermissions.isGranted(this, permission)) {
            //已经授权过了
            chooseImageDiglog = new ChooseImageDiglog(UploadPaperActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCameraOrPhoto(v.getId() == R.id.tv_camera);
                }
            });
            chooseImageDiglog.show();
        } else {
            //没有授权，编写申请权限代码
            XXPermissions.with(this)
                    .permission(permission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                chooseImageDiglog = new ChooseImageDiglog(UploadPaperActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCameraOrPhoto(v.getId() == R.id.tv_camera);
                                    }
                                });
                                chooseImageDiglog.show();
                            } else {
                                // With only some permissions granted, no dialog opens and a toast
                                // is shown instead.
                                ToastUtils.getInstance().showToast("未同意全部的权限!");
                            }
                        }
                    });
        }
    }

    /**
     * // 打开相册或照相机
     *
     * @param isCmf true 打开相机，false 打开相册
     */
    private void openCameraOrPhoto(boolean isCmf) {
        if (isCmf) {
            try {
                // 拍照
                File dir;
                // Uses the public Pictures folder when external storage is mounted, and otherwise
                // an app-private directory.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    dir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                } else {
                    dir = BaseApplication.mAppInstance.getDir(
                            Environment.DIRECTORY_PICTURES, Context.MODE_APPEND);
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                LogUtils.d("log", dir.getAbsolutePath());
                // 拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // imgFile is set before launching the camera so that onActivityResult and
                // onSaveInstanceState can reach the capture target. The millisecond timestamp
                // makes each file name unique per shot.
                imgFile = new File(dir, "ajc_" + System.currentTimeMillis()
                        + ".jpg");
                Uri imageUri = UriUtil.getUri(this, imgFile);
                // From API 24 the URI from UriUtil is given to the camera app with a read grant.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // Request code 2 marks camera results, and code 1 below marks gallery results in
                // onActivityResult.
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                ToastUtils.getInstance().showToast("打开照相机错误");
                e.printStackTrace();
            }
        } else {
            // 相册
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 处理相册或拍照返回的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or failed are ignored, so imgList is left unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 打开相册返回
                    Uri uri = data.getData();
                    // The URI is resolved to a file path. Both a null URI and a path that cannot
                    // be resolved lead to an error toast.
                    if (uri != null && !TextUtils.isEmpty(UriUtil.getRealFilePath(this, uri))) {
                        imgPath = UriUtil.getRealFilePath(this, uri);
                        imgFile = new File(imgPath);
                        LogUtils.d("log", "相册path=" + imgPath);
                        //选择图片要上传
                        uploadImage();
                    } else {
                        ToastUtils.getInstance().showToast("选择图片异常");
                    }
                    break;
                case 2:
                    // 拍照
                    LogUtils.d("log", "拍照path=" + imgFile.getAbsolutePath());
                    if (TextUtils.isEmpty(imgFile.getAbsolutePath())) {
                        ToastUtils.getInstance().showToast("拍照图片异常");
                    } else {
                        // The photo is announced to the system before it is uploaded.
                        FileUtil.notifyCamera(this, imgFile);
                        imgPath = imgFile.getAbsolutePath();
                        //拍照图片要上传
                        uploadImage();
                    }
                default:
                    break;
            }
        }
    }

}
