/*
 * Drives the order review screen. It loads the order's review setup from the server, shows the
 * goods picture and driver details, and lets the user give star ratings to the goods and to the
 * delivery. The user then ticks reason tags and attaches photos, and the whole review is posted in
 * one request. Server replies come back through the handler, matched by the message code passed
 * with each request, and they fill the shared state: evaluateBaseInfo, the two tag lists and
 * imgList. The rating listeners can only offer tags once evaluateBaseInfo has arrived. Photos
 * follow the path checkPermission, chooser dialog, camera or gallery, onActivityResult,
 * uploadImage, then the handler, which appends the returned URL.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Context;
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
import com.evrotec.lovebuildingmaterials.data.EvaluateBaseData;
import com.evrotec.lovebuildingmaterials.data.UploadImgData;
import com.evrotec.lovebuildingmaterials.defindview.CircleImageView;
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
import com.evrotec.lovebuildingmaterials.view.widget.StarRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;

//订单评价
public class EvaluateActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_goods_img)
    private CircleImageView iv_goods_img;
    @ViewInject(R.id.iv_driver_img)
    private CircleImageView iv_driver_img;
    @ViewInject(R.id.tv_driver_name)
    private TextView tv_driver_name;

    @ViewInject(R.id.rb_star_driver)
    private StarRatingBar rb_star_driver;
    @ViewInject(R.id.rb_goos_star)
    private StarRatingBar rb_goos_star;

    @ViewInject(R.id.recycleview_goods_text)
    private RecyclerView recycleview_goods_text;
    @ViewInject(R.id.recycleview_driver_text)
    private RecyclerView recycleview_driver_text;

    @ViewInject(R.id.et_evaluate)
    private EditText et_evaluate;

    @ViewInject(R.id.recycleview_img)
    private RecyclerView recycleview_img;

    /**
     * Order being reviewed, read from the launching intent; it is sent with both the setup request
     * and the final submission.
     */
    private String order_id;

    private BaseQuickAdapter goodsAdapter;
    private BaseQuickAdapter driverAdapter;
    private BaseQuickAdapter imgAdapter;

    /**
     * Backing lists for the two tag adapters; they are refilled in place on each rating change, so
     * the adapters keep the same list instances.
     */
    public List<EvaluateBaseData.TagListBean> goodsTextList;
    public List<EvaluateBaseData.TagListBean> driverTextList;
    /**
     * Review setup from the server; null until the setup reply succeeds, and the rating listeners
     * skip tag loading while it is null.
     */
    private EvaluateBaseData.EvaluateBaseInfo evaluateBaseInfo;

    /**
     * Star counts truncated from the rating bar's float value; 0 means not yet rated, which submit
     * rejects.
     */
    private int goodsRating;
    private int driverRating;

    /**
     * Uploaded image URLs, plus at most one "add" placeholder that notifyImgs keeps at the end
     * while there is room.
     */
    private List<String> imgList;

    /**
     * Cap on uploaded images; the placeholder is only appended while fewer than this many URLs are
     * held.
     */
    private int MaxImgSize = 9;

    private ChooseImageDiglog chooseImageDiglog;
    /**
     * Target file for the camera shot, or the file picked from the gallery; it is saved in the
     * instance state so a camera result that arrives after recreation still finds it.
     */
    private File imgFile;
    private String imgPath;

    private String[] permission = new String[]{"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};


    /**
     * Routes each server reply by the code given to the matching request: 10077 for the review
     * setup, 10078 for the submission and 10037 for an image upload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10077:
                    EvaluateBaseData evaluateBaseData = (EvaluateBaseData) msg.obj;
                    if (evaluateBaseData.isSuccess()) {
                        evaluateBaseInfo = evaluateBaseData.data;
                        showEvaluateView();
                    } else {
                        ToastUtils.getInstance().showToast(evaluateBaseData.getMsg());
                    }
                    break;
                case 10078:
                    BaseData baseData = (BaseData) msg.obj;
                    ToastUtils.getInstance().showToast(baseData.getMsg());
                    if (baseData.isSuccess()) {
                        // Broadcasts the "FRESH_ORDER" event with an empty payload before closing,
                        // so subscribers can reload the order once the review is accepted.
                        EventBus.getDefault().post("", "FRESH_ORDER");
                        finish();
                    }
                    break;
                case 10037:
                    UploadImgData uploadImgData = (UploadImgData) msg.obj;
                    if (uploadImgData.isSuccess()) {
                        // An empty URL is silently ignored; otherwise notifyImgs pulls the
                        // placeholder from before the new URL and re-adds it last if there is
                        // still room.
                        if (!TextUtils.isEmpty(uploadImgData.getData().getImg_url())) {
                            imgList.add(uploadImgData.getData().getImg_url());
                            notifyImgs();
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(uploadImgData.getMsg());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a pending camera result can still locate the file the
        // camera was told to write.
        imgFile = FileUtil.restoreFileState(savedInstanceState, "imgFile");
        setContentView(R.layout.activity_evaluate);
        // Injection must run before any annotated view field is used; tv_title is touched right
        // after.
        ViewUtils.inject(this);
        tv_title.setText("评价");
        // order_id is read before getEvaluateData, which sends it.
        order_id = getIntent().getStringExtra("order_id");
        initView();
        getEvaluateData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileUtil.saveFileState(outState, "imgFile", imgFile);
    }

    private void initView() {
        // The comment box and photo grid start hidden and nothing here shows them, so the
        // submission sends their current contents: the comment text as typed (empty if never
        // edited) and any uploaded URLs.
        et_evaluate.setVisibility(View.GONE);
        recycleview_img.setVisibility(View.GONE);

        goodsTextList = new ArrayList<>();
        driverTextList = new ArrayList<>();
        imgList = new ArrayList<>();
        // Each goods rating change picks the tag group whose position matches the star count, e.g.
        // 3 stars with 5 groups loads group index 2. If the count exceeds the number of groups,
        // the list stays empty.
        rb_goos_star.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(StarRatingBar ratingBar, float RatingCount) {
                goodsTextList.clear();
                goodsRating = (int) RatingCount;
                if (evaluateBaseInfo != null) {
                    if (RatingCount <= evaluateBaseInfo.goods_review_tags.size()) {
                        goodsTextList.addAll(evaluateBaseInfo.goods_review_tags.get((int) RatingCount - 1).tag_list);
                        for (EvaluateBaseData.TagListBean bean : goodsTextList) {
                            // The tag beans belong to evaluateBaseInfo and are reused on every
                            // rating change, so their selection is reset to start fresh.
                            bean.isSelect = false;
                        }
                    }
                    goodsAdapter.notifyDataSetChanged();
                }
            }
        });
        rb_star_driver.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(StarRatingBar ratingBar, float RatingCount) {
                driverTextList.clear();
                driverRating = (int) RatingCount;
                if (evaluateBaseInfo != null) {
                    // Same lookup as for the goods, using the delivery tag groups.
                    if (RatingCount <= evaluateBaseInfo.truck_review_tags.size()) {
                        driverTextList.addAll(evaluateBaseInfo.truck_review_tags.get((int) RatingCount - 1).tag_list);
                        for (EvaluateBaseData.TagListBean bean : driverTextList) {
                            bean.isSelect = false;
                        }
                    }
                    driverAdapter.notifyDataSetChanged();
                }
            }
        });

        goodsAdapter = new BaseQuickAdapter<EvaluateBaseData.TagListBean, BaseViewHolder>(R.layout.item_evalute_grid_text, goodsTextList) {
            @Override
            protected void convert(BaseViewHolder helper, EvaluateBaseData.TagListBean item) {
                // The text view's checked state mirrors the tag's selection.
                helper.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item.tag_content)).setChecked(R.id.tv_grid_item_text, item.isSelect);
                ImageView imageView = helper.getView(R.id.iv_goods_img);
                // Below 4 stars the tags are complaint reasons and get the thumbs-down icon; from
                // 4 up they get the thumbs-up icon, e.g. 3 stars shows down, 4 shows up.
                if (goodsRating < 4) {
                    imageView.setImageResource(item.isSelect ? R.mipmap.icon_hand_down_white : R.mipmap.icon_hand_down_gray);
                } else {
                    imageView.setImageResource(item.isSelect ? R.mipmap.icon_hand_up_white : R.mipmap.icon_hand_up_gray);
                }
            }
        };
        // Tags wrap in centred rows because their text widths differ.
        FlexboxLayoutManager mGoodsBoxLayoutManager = new FlexboxLayoutManager(this);
        mGoodsBoxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mGoodsBoxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        recycleview_goods_text.setLayoutManager(mGoodsBoxLayoutManager);
        recycleview_goods_text.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a tag toggles its selection and redraws only that cell; submit later
                // collects the selected tags.
                boolean isSelect = goodsTextList.get(position).isSelect;
                goodsTextList.get(position).isSelect = !isSelect;
                goodsAdapter.notifyItemChanged(position);
            }
        });

        driverAdapter = new BaseQuickAdapter<EvaluateBaseData.TagListBean, BaseViewHolder>(R.layout.item_evalute_grid_text, driverTextList) {
            @Override
            protected void convert(BaseViewHolder helper, EvaluateBaseData.TagListBean item) {
                helper.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item.tag_content)).setChecked(R.id.tv_grid_item_text, item.isSelect);
                ImageView imageView = helper.getView(R.id.iv_goods_img);
                if (driverRating < 4) {
                    imageView.setImageResource(item.isSelect ? R.mipmap.icon_hand_down_white : R.mipmap.icon_hand_down_gray);
                } else {
                    imageView.setImageResource(item.isSelect ? R.mipmap.icon_hand_up_white : R.mipmap.icon_hand_up_gray);
                }
            }
        };
        FlexboxLayoutManager mDriverBoxLayoutManager = new FlexboxLayoutManager(this);
        mDriverBoxLayoutManager.setFlexDirection(FlexDirection.ROW);
        mDriverBoxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        recycleview_driver_text.setLayoutManager(mDriverBoxLayoutManager);
        recycleview_driver_text.setAdapter(driverAdapter);

        driverAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                boolean isSelect = driverTextList.get(position).isSelect;
                driverTextList.get(position).isSelect = !isSelect;
                driverAdapter.notifyItemChanged(position);
            }
        });

        //图片相关
        imgAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_upload_little_img, imgList) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // The bitmap is cleared first so a recycled cell never shows the previous item's
                // picture.
                helper.setImageBitmap(R.id.iv_goods_img, null);
                // The "add" placeholder shows only the add button; a real URL shows the picture
                // with a delete button.
                if (TextUtils.equals("add", item)) {
                    helper.setGone(R.id.iv_defult_add, true)
                            .setGone(R.id.iv_del_img, false)
                            .setGone(R.id.iv_goods_img, false)
                            .addOnClickListener(R.id.iv_defult_add);
                } else {
                    helper.setGone(R.id.iv_defult_add, false)
                            .setGone(R.id.iv_del_img, true)
                            .setGone(R.id.iv_goods_img, true);
                    ImageLoaderUtil.showImg(item, (ImageView) helper.getView(R.id.iv_goods_img));
                    helper.addOnClickListener(R.id.iv_goods_img)
                            .addOnClickListener(R.id.iv_del_img);
                }
            }
        };
        recycleview_img.setAdapter(imgAdapter);
        // Four photos per row, with 2dp spacers drawn both horizontally and vertically.
        GridLayoutManager imgGridManage = new GridLayoutManager(EvaluateActivity.this, 4);
        DividerItemDecoration decoration = new DividerItemDecoration(EvaluateActivity.this, DividerItemDecoration.HORIZONTAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.item_space_width_2dp));
        DividerItemDecoration decoration1 = new DividerItemDecoration(EvaluateActivity.this, DividerItemDecoration.VERTICAL);
        decoration1.setDrawable(getResources().getDrawable(R.drawable.item_space_height_2dp));
        recycleview_img.addItemDecoration(decoration);
        recycleview_img.addItemDecoration(decoration1);
        recycleview_img.setLayoutManager(imgGridManage);
        imgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                switch (view.getId()) {
                    case R.id.iv_defult_add:
                        checkPermission();
                        break;
                    case R.id.iv_goods_img:
                        // Extra guard so the placeholder never opens in the zoom dialog.
                        if (TextUtils.equals("add", imgList.get(position))) {
                            return;
                        }
                        ImageZoomDialog dialog = new ImageZoomDialog(EvaluateActivity.this, R.style.ShopTabDialog, 0, 0, imgList.get(position));
                        dialog.show();
                        break;
                    case R.id.iv_del_img:
                        // After a delete, notifyImgs restores the placeholder if the list had been
                        // full, e.g. going from 9 URLs to 8 brings the add cell back.
                        imgList.remove(position);
                        notifyImgs();
                        break;
                }
            }
        });

        // Seeds the grid with the lone placeholder so the add button shows before any upload.
        notifyImgs();
    }

    /**
     * The back arrow closes the screen; the submit button runs submit.
     */
    @OnClick({R.id.iv_left, R.id.tv_evaluate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_evaluate:
                submit();
                break;
        }
    }

    /**
     * Called only after a successful setup reply. It loads the goods and driver pictures with
     * default images and hides the driver name when it is empty.
     */
    private void showEvaluateView() {
        if (evaluateBaseInfo == null) {
            ToastUtils.getInstance().showCenterToast("数据错误，请稍后再试");
            return;
        }
        ImageLoaderUtil.showImg(evaluateBaseInfo.goods_pic, iv_goods_img, R.mipmap.app_logo);
        ImageLoaderUtil.showImg(evaluateBaseInfo.driver_pic, iv_driver_img, R.mipmap.icon_man_default);
        tv_driver_name.setVisibility(TextUtils.isEmpty(evaluateBaseInfo.driver_name) ? View.GONE : View.VISIBLE);
        tv_driver_name.setText(StringUtils.checkStr(evaluateBaseInfo.driver_name));
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns: goods rating set,
     * delivery rating set, then reason tags for any rating below 4. Ratings of 4 or more send an
     * empty tag string even if tags were ticked.
     */
    private void submit() {
        if (goodsRating == 0) {
            ToastUtils.getInstance().showCenterToast("请为商品选择评分");
            return;
        }
        if (driverRating == 0) {
            ToastUtils.getInstance().showCenterToast("请为配送服务选择评分");
            return;
        }
        StringBuffer goodsTagIds = new StringBuffer();
        if (goodsRating < 4) {
            for (EvaluateBaseData.TagListBean bean : goodsTextList) {
                if (bean.isSelect) {
                    // Tag ids are joined with commas and no trailing separator, e.g. selected ids
                    // 5 and 8 give "5,8".
                    if (TextUtils.isEmpty(goodsTagIds)) {
                        goodsTagIds.append(bean.tag_id);
                    } else {
                        goodsTagIds.append(",").append(bean.tag_id);
                    }
                }
            }
            // A low goods rating needs at least one selected reason.
            if (TextUtils.isEmpty(goodsTagIds)) {
                ToastUtils.getInstance().showToast("请选择商品差评原因");
                return;
            }
        }
        StringBuffer driverTagIds = new StringBuffer();
        if (driverRating < 4) {
            for (EvaluateBaseData.TagListBean bean : driverTextList) {
                if (bean.isSelect) {
                    if (TextUtils.isEmpty(driverTagIds)) {
                        driverTagIds.append(bean.tag_id);
                    } else {
                        driverTagIds.append(",").append(bean.tag_id);
                    }
                }
            }
            if (TextUtils.isEmpty(driverTagIds)) {
                ToastUtils.getInstance().showToast("请选择配送服务差评原因");
                return;
            }
        }
        // Uploaded URLs are joined with "|", and the placeholder is skipped, e.g. two URLs give
        // "a|b" and none gives an empty string.
        StringBuffer imgUrls = new StringBuffer();
        for (String imgUrl : imgList) {
            if (TextUtils.equals("add", imgUrl)) {
                continue;
            }
            if (TextUtils.isEmpty(imgUrls)) {
                imgUrls.append(imgUrl);
            } else {
                imgUrls.append("|").append(imgUrl);
            }
        }
        String URL = Config.getUrlPost("Orders", "orderReview");
        Params params = new Params();
        params.put("order_id", order_id);
        // Star counts go as decimal strings, e.g. 4 becomes "4".
        params.put("goods_review_star", goodsRating + "");
        params.put("goods_review_tag_ids", goodsTagIds.toString());
        params.put("logistics_review_star", driverRating + "");
        params.put("logistics_review_tag_ids", driverTagIds.toString());
        params.put("content", et_evaluate.getText().toString());
        params.put("review_img", imgUrls.toString());
        // The reply is handled under code 10078 in the handler.
        new HttpResults(this, handler, true, "正在加载中...").getData(URL, HttpResults.HTTPPOST, new BaseData(), params, 10078);
    }

    /**
     * Requests the review setup for order_id; its reply fills evaluateBaseInfo under code 10077.
     */
    private void getEvaluateData() {
        String URL = Config.getUrlPost("Orders", "orderReviewBaseInfo");
        Params params = new Params();
        params.put("order_id", order_id);
        new HttpResults(this, handler, true, "正在加载中...").getData(URL, HttpResults.HTTPPOST, new EvaluateBaseData(), params, 10077);
    }

    /**
     * Compresses imgFile toward the size limit from FileUtil, then sends the compressed copy as
     * the "file" part. A successful reply appends the URL in the handler under code 10037. imgFile
     * must already be set, which both branches of onActivityResult do first.
     */
    public void uploadImage() {
        String zipPath = FileUtil.zipImageFile(imgFile, FileUtil.MAX_UPLOAD_SIZE_500K);
        String url = Config.getUrlPost("Tools", "uploadImg");
        Params params = new Params();
        new HttpResults(this, handler, true, "正在上传图片...").uploadImage(url, HttpResults.HTTPPOST, new UploadImgData(), params, 10037, new File(zipPath), "file");
    }

    /**
     * Keeps exactly one placeholder, always last: the first "add" is removed, then one is re-added
     * only while fewer than MaxImgSize URLs remain. For example, 8 URLs give 9 cells ending in
     * "add", and 9 URLs give 9 cells with no add button.
     */
    private void notifyImgs() {
        Iterator<String> iterator = imgList.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals("add", iterator.next())) {
                iterator.remove();
                break;
            }
        }
        if (imgList.size() < MaxImgSize) {
            imgList.add("add");
        }
        imgAdapter.notifyDataSetChanged();
    }

    /**
     * If both camera and storage permissions are already held, the chooser opens at once.
     * Otherwise they are requested, and the chooser opens only when all are granted; a partial
     * grant just shows a toast.
     */
    private void checkPermission() {
        if (XXPermissions.isGranted(EvaluateActivity.this, permission)) {
            chooseImageDiglog = new ChooseImageDiglog(EvaluateActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the camera entry takes a photo; any other view passed to this
                    // listener opens the gallery.
                    openCameraOrPhoto(v.getId() == R.id.tv_camera);
                }
            });
            chooseImageDiglog.show();
        } else {
            XXPermissions.with(EvaluateActivity.this)
                    .permission(permission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                chooseImageDiglog = new ChooseImageDiglog(EvaluateActivity.this, new View.OnClickListener() {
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
     * Camera and gallery are launched with request codes 2 and 1, which onActivityResult matches.
     */
    private void openCameraOrPhoto(boolean isTakePhoto) {
        if (isTakePhoto) {
            try {
                File imgDir;
                // The public pictures folder is used when external storage is mounted; otherwise
                // an app-private directory is used. Either is created if missing.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //有SD卡
                    imgDir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
                } else {
                    imgDir = BaseApplication.mAppInstance.getDir(Environment.DIRECTORY_PICTURES,
                            Context.MODE_APPEND);
                }
                if (!imgDir.exists()) {
                    imgDir.mkdirs();
                }
                LogUtils.d("log", imgDir.getAbsolutePath());
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                imgFile = new File(imgDir, "ajc_" + System.currentTimeMillis() + ".jpg");
                Uri fileUri = UriUtil.getUri(EvaluateActivity.this, imgFile);
                // From API 24 the camera app is granted read access to the passed URI through this
                // flag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                startActivityForResult(openCameraIntent, 2);
            } catch (Exception e) {
                ToastUtils.getInstance().showToast("打开照相机错误");
                e.printStackTrace();
            }
        } else {
            //从相册取图片
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(photoPickerIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Cancelled or failed results are ignored, so imgFile may still point to a file the camera
        // never wrote.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //从相册取图片
                    Uri uri = resultIntent.getData();
                    // The gallery URI is resolved to a filesystem path, and an empty result is
                    // treated as a failed pick.
                    if (uri != null && !TextUtils.isEmpty(UriUtil.getRealFilePath(EvaluateActivity.this, uri))) {
                        imgPath = UriUtil.getRealFilePath(EvaluateActivity.this, uri);
                        imgFile = new File(imgPath);
                        LogUtils.d("log", "相册path=" + imgPath);
                        uploadImage();
                    } else {
                        ToastUtils.getInstance().showToast("选择图片异常");
                    }
                    break;
                case 2:
                    //拍照
                    LogUtils.d("log", "拍照path=" + imgFile);
                    // The camera writes straight to imgFile, so a missing file means no photo was
                    // saved; the upload is skipped.
                    if (imgFile == null || !imgFile.exists()) {
                        ToastUtils.getInstance().showToast("拍照图片异常");
                        return;
                    }
                    // Tells the system about the new photo before it is uploaded.
                    FileUtil.notifyCamera(EvaluateActivity.this, imgFile);
                    imgPath = imgFile.getAbsolutePath();
                    uploadImage();
                    break;
            }
        }
    }
}
