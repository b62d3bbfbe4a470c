/*
 * Lets a buyer file an after-sale request for one ordered goods item, or view a request already
 * filed for it. onCreate reads the goods, order id and goods id from the intent, draws the goods
 * summary and a three-column grid of evidence tiles, then asks the server for the existing
 * after-sale record. Every network reply comes back through the shared handler and is routed by
 * its message code: 10129 for the record, 10037 for an upload and 10130 for a submit. A nonzero
 * record status makes the page read-only and fills it from the server. Otherwise each photo or
 * video the user picks is uploaded at once: the returned info goes into imgList and the local path
 * into imgPathList. Submit sends the chosen type and reason ids, the remark and the uploaded files
 * as JSON.
 */
package com.evrotec.lovebuildingmaterials.activity.order

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.devil.library.media.MediaSelectorManager
import com.devil.library.media.enumtype.DVMediaType
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillResultActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.ImageVideoBean
import com.evrotec.lovebuildingmaterials.data.LableBean
import com.evrotec.lovebuildingmaterials.data.OrderInfo
import com.evrotec.lovebuildingmaterials.data.OrderSaleAfterData
import com.evrotec.lovebuildingmaterials.data.OrderSaleAfterInfo
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.data.UploadImgInfo
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.MultipleBottomListPopupView
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.MediaFileUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UriUtil
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog

import kotlinx.android.synthetic.main.activity_order_after_sale.*

import java.io.File

class OrderAfterSaleActivity : BaseActivity(), View.OnClickListener {
    /**
     * While editable, a placeholder entry whose img_url is "add" is kept as the last item, so real
     * entries always occupy indexes 0 to n-1.
     */
    private val imgList = ArrayList<UploadImgInfo>()//回显选择可以有视频和图片属性
    /**
     * Filled only by successful uploads, in the same order as imgList's real entries, so index i
     * is the local file of imgList[i]. It stays empty in read-only mode, which is why it is read
     * only when isCanEdite is true.
     */
    internal val imgPathList = ArrayList<String>()//本地文件路径 与imgList对应
    /**
     * Starts true so the first changeImgStatus call adds the add tile; showViewData resets it from
     * the server status.
     */
    internal var isCanEdite: Boolean = true//是否可以编辑
    private lateinit var mAdapter: BaseQuickAdapter<UploadImgInfo, BaseViewHolder>
    /**
     * Assigned only when the record request succeeds; showBottomView checks isInitialized because
     * the pickers can be tapped before that reply.
     */
    internal lateinit var saleAfterInfo: OrderSaleAfterInfo
    private lateinit var goodsBean: OrderInfo.OrderGoods
    /**
     * Both ids default to empty when the extra is missing and are sent unchanged with the load and
     * submit requests.
     */
    private var order_id = ""
    private var order_goods_id = ""
    private var bottomView: MultipleBottomListPopupView<LableBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_sale)
        // The "bean" extra is required; the !! throws if the caller left it out.
        goodsBean = intent.getParcelableExtra<OrderInfo.OrderGoods>("bean")!!
        order_id = intent.getStringExtra("order_id")?:""
        order_goods_id = intent.getStringExtra("order_goods_id")?:""
        initView()
         // Runs after initView because its reply calls showViewData, which needs mAdapter and the
         // views set up there.
         getOrderSaleAfterData(true)

    }

    fun initView() {
        tv_title.text="售后申请"
        iv_left.setOnClickListener(this)
        ImageLoaderUtil.showImg(goodsBean.goods_thumb,iv_img)
        tv_goos_lable.text=goodsBean.brand_name?:""
        tv_goos_title.text=goodsBean.goods_name?:""
        tv_goos_price.text = "¥ ${goodsBean.goods_price}"
        tv_goos_total_number.text = "¥ ${goodsBean.goods_number}${goodsBean.goods_unit}"
        // Joins the attribute values with single spaces, e.g. ["Red", "2m"] becomes "Red 2m"; the
        // emptiness check keeps a space out of the front.
        val stringBuffer = StringBuffer()
        goodsBean.goods_attr.forEach {
            if (TextUtils.isEmpty(stringBuffer)) {
                stringBuffer.append(it)
            } else {
                stringBuffer.append(" ").append(it)
            }
        }
        tv_goos_des.text=stringBuffer.toString()
        mAdapter = object : BaseQuickAdapter<UploadImgInfo, BaseViewHolder>(R.layout.item_upload_img, imgList) {
            override fun convert(helper: BaseViewHolder, item: UploadImgInfo) {
                // Clearing the bitmap first stops a recycled holder from briefly showing the
                // previous item's picture.
                helper.setImageBitmap(R.id.iv_img, null)
                if (item.img_url == "add") {//默认添加按钮 做为标示
                    // The placeholder shows only the add icon, and only that icon takes clicks.
                    helper.setGone(R.id.iv_defult_add, true)
                            .setGone(R.id.iv_delete, false)
                            .setGone(R.id.iv_img, false)
                            .setGone(R.id.iv_play, false)
                            .addOnClickListener(R.id.iv_defult_add)
                } else {
                    helper.setGone(R.id.iv_defult_add, false)
                            .setGone(R.id.iv_img, true)
                            .setGone(R.id.iv_delete, if(isCanEdite) true else false)
                            .setGone(R.id.iv_play, item.isVideoUI)
                    // While editable, the thumbnail is the local file at the same index;
                    // layoutPosition lines up because the placeholder is last. In read-only mode
                    // it is the server cover for videos and the image url for images.
                    val mImgPath=if(isCanEdite) imgPathList[helper.layoutPosition] else if(item.isVideoUI)item.cover_img_url else item.img_url
                    ImageLoaderUtil.showImg(mImgPath, helper.getView(R.id.iv_img))
                    helper.addOnClickListener(R.id.iv_img)
                        .addOnClickListener(R.id.iv_delete)
                        .addOnClickListener(R.id.iv_play)

                }
            }
        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycleview)
        mRecyclerView.adapter = mAdapter
        // Three tiles per row; the two decorations put 2dp gaps between columns and between rows.
        val gridLayoutManager = GridLayoutManager(this, 3)
        val dividerItemDecorationH = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
            dividerItemDecorationH.setDrawable(resources.getDrawable(R.drawable.item_space_width_2dp))

        val dividerItemDecorationV = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            dividerItemDecorationV.setDrawable(resources.getDrawable(R.drawable.item_space_height_2dp))

        recycleview.addItemDecoration(dividerItemDecorationH)
        recycleview.addItemDecoration(dividerItemDecorationV)
        recycleview.layoutManager = gridLayoutManager
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_defult_add -> {
                    checkPermission()
                }
                R.id.iv_img -> {
                    // Guards against the placeholder even though its thumbnail is hidden.
                    if (imgList[position].img_url == "add")
                        return@setOnItemChildClickListener
                    if (imgList[position].isVideoUI) {//打开视频
                        val intent = Intent(Intent.ACTION_VIEW)
                        // A video opens in an external player through ACTION_VIEW, using the local
                        // path while editable and the server video url in read-only mode.
                        intent.setDataAndType(Uri.parse(if(isCanEdite) imgPathList[position] else imgList[position].video_url), "video/*")
                        startActivity(intent)
                    } else {//打开图片
                        val zoomDialog = ImageZoomDialog(this@OrderAfterSaleActivity, R.style.ShopTabDialog, 0, 0, if(isCanEdite) imgPathList[position] else imgList[position].img_url)
                        zoomDialog.show()
                    }
                }
                R.id.iv_delete -> {
                    // Both lists are trimmed at the same index to stay aligned. The delete icon
                    // shows only on real tiles in editable mode, so position never points at the
                    // placeholder. changeImgStatus then brings back the add tile once fewer than
                    // nine remain.
                    imgList.removeAt(position)
                    imgPathList.removeAt(position)
                    changeImgStatus()
                }
                // The play icon behaves exactly like tapping the thumbnail.
                R.id.iv_play -> {
                    if (imgList[position].img_url == "add")
                        return@setOnItemChildClickListener
                    if (imgList[position].isVideoUI) {//打开视频
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(if(isCanEdite) imgPathList[position] else imgList[position].video_url), "video/*")
                        startActivity(intent)
                    } else {//打开图片
                        val zoomDialog = ImageZoomDialog(this@OrderAfterSaleActivity, R.style.ShopTabDialog, 0, 0, if(isCanEdite) imgPathList[position] else imgList[position].img_url)
                        zoomDialog.show()
                    }
                }
            }
        }
        // On the first call the grid is empty, so it ends up holding just the add tile.
        changeImgStatus()

    }
    /**
     * 页面按钮的点击事件
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left -> {
                finish()
            }
            R.id.tv_submit -> {
                submitData(true)
            }
            R.id.tv_type ,R.id.tv_reason->{
                // The type and reason pickers open only while the page is editable.
                if(isCanEdite) showBottomView(v!! as TextView)
            }
        }
    }

    private fun showViewData() {
        // Any status other than 0 means a request already exists. The page turns read-only, the
        // submit button hides, the status text shows, and the stored type, reason, remark and
        // files are displayed.
        if(saleAfterInfo.order_afs_info.status!=0){//已经提交 查看售后
            isCanEdite=false
            tv_submit.visibility=View.GONE
            tv_status_text.visibility=View.VISIBLE
            saleAfterInfo.order_afs_info.status_txt?.let {
                tv_status_text.text=saleAfterInfo.order_afs_info.status_txt
            }
            // Stored ids are turned back into labels by searching the option lists; if no id
            // matches, the field keeps its current text.
            saleAfterInfo.type_list.find { it.id==saleAfterInfo.order_afs_info.type_id }?.let {
                tv_type.text=it.`val`
            }
            saleAfterInfo.reason_list.find { it.id==saleAfterInfo.order_afs_info.reason_id }?.let {
                tv_reason.text=it.`val`
            }
            tv_remark.isEnabled=false
            tv_remark.setText(saleAfterInfo.order_afs_info.remark)
            // Each stored file becomes a tile: file_type "2" is a video with its cover, anything
            // else is an image. They land after the placeholder, but isCanEdite is already false,
            // so changeImgStatus drops the placeholder and adds none.
            saleAfterInfo.order_afs_info.vou_list.forEach {
                val uploadImgInfo=UploadImgInfo()
                uploadImgInfo.isVideoUI=it.file_type=="2"
                if(uploadImgInfo.isVideoUI){
                    uploadImgInfo.video_url=it.file_path
                    uploadImgInfo.cover_img_url=it.file_cover_img
                }else{
                    uploadImgInfo.img_url=it.file_path
                }
                imgList.add(uploadImgInfo)
            }
            changeImgStatus()
        }else{
            // Status 0 means nothing is filed yet, so the form stays editable and submit is shown.
            tv_submit.visibility=View.VISIBLE
            tv_status_text.visibility=View.GONE
            isCanEdite=true
        }
    }

    private fun showBottomView(view: TextView) {
        if (!::saleAfterInfo.isInitialized) return
        // One popup class serves both fields; the option list and title are picked by the view id.
        val mArr= if(view.id==R.id.tv_type) saleAfterInfo.type_list else saleAfterInfo.reason_list
        bottomView = MultipleBottomListPopupView<LableBean>(this,if(view.id ==R.id.tv_type) "售后类型" else "申请原因", mArr,object : MultipleBottomListPopupView.OnClickListener {
            override fun selectOk() {//回填选中的标签
                // After confirmation, the first checked option in the matching list is written
                // back. Its id goes into the view's tag, which submitData sends, and its val
                // becomes the text. If nothing is checked, the view is left unchanged.
                val selectCate=if(view.id ==R.id.tv_type) saleAfterInfo.type_list.find { it.isChecked } else saleAfterInfo.reason_list.find { it.isChecked }
                selectCate?.let {
                    view.tag=it.id
                    view.text=it.`val`
                }
            }

        })
        bottomView?.show(tv_submit)
    }

    private fun changeImgStatus() {
        // Removes the add placeholder wherever it sits. While editable with fewer than nine real
        // items, a new one is appended at the end before redrawing. E.g. three uploads give four
        // tiles with add last. Nine uploads give nine tiles and no add, which caps picks at nine.
        val s = imgList.find { it.img_url == "add" }
        s?.let {
            imgList.remove(it)
        }
        if (isCanEdite&&imgList.size < 9) {
            val bean = UploadImgInfo()
            bean.img_url = "add"
            imgList.add(bean)
        }
        mAdapter.notifyDataSetChanged()
    }

    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The chooser dialog opens only when camera and storage-write permission are both granted.
     * Otherwise permissions are requested and nothing else happens, so the user taps add again
     * afterwards; a toast appears if any was refused.
     */
    private fun checkPermission() {
        if (XXPermissions.isGranted(this, permission)) {
            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener {
                if (it.id == R.id.tv_camera) {//打开相机
                    openCamera()
                } else {//从相册中选择图片
                    val intent = Intent()
                    // The gallery pick accepts both images and videos; the result comes back to
                    // onActivityResult with request code 1.
                    intent.type = "image/*,video/*"
                    intent.action = Intent.ACTION_PICK
                    startActivityForResult(intent, 1)
                }
            })
            chooseImageDiglog?.show()
            chooseImageDiglog?.findViewById<TextView>(R.id.btn_camera)?.text = "拍照/摄像"
        } else {
            XXPermissions.with(this).permission(permission).request { permissions, all ->
                if (!all) {
                    ToastUtils.getInstance().showToast("未同意全部的权限!")
                }
            }
        }
    }

    private var chooseImageDiglog: ChooseImageDiglog? = null

    private var filePath = ""
    private var isVideo: Boolean = false
    private fun openCamera() {
        // Uses the library's own camera for photo or video, with no cropping, clips of at most 15
        // seconds and files cached under FileUtil's base directory.
        val cameraConfig = MediaSelectorManager.getDefaultCameraConfigBuilder()
                .isUseSystemCamera(false)//是否使用系统相机
                .needCrop(false)//是否需要裁剪
                .cropSize(1, 1, 200, 200)//裁剪大小
                .mediaType(DVMediaType.ALL)//媒体类型
                .fileCachePath(FileUtil.creatBaseFile().absolutePath)//缓存路径
                .maxDuration(15)//最大录制时长 单位秒
                .flashLightEnable(false)//闪光灯是否开启
                .build()
        MediaSelectorManager.openCameraWithConfig(this,cameraConfig){
            // Only the first returned path is used. isVideo is set from the file type before
            // uploadFile, because both the upload and its reply read it.
            filePath=it[0] as String
            LogUtils.d("log","拍摄path="+filePath+" __length= "+FileUtil.getFormatSize(File(filePath).length())+"__"+isVideo)
            isVideo= MediaFileUtil.isVideoFileType(filePath)
            uploadFile()
            FileUtil.notifyCamera(this@OrderAfterSaleActivity, File(filePath))

        }
    }
    /**
     * Posts the order and goods ids; the reply reaches the handler with code 10129.
     */
    private fun getOrderSaleAfterData(isShowDialog: Boolean) {
        val params = Params()
        params.put("order_id", order_id)
        params.put("order_goods_id", order_goods_id)
        val url = Config.getUrlPost("Orders", "orderGoodsAFSInfo")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, OrderSaleAfterData(), params,10129)
    }
    /**
     * Videos go unchanged to uploadVideo under the form field "video". Images are first compressed
     * by zipImageFile to the 500K limit and sent to uploadImg under "file". The reply arrives as
     * 10037.
     */
    private fun uploadFile() {
        val params = Params()
        // The handler reads filePath and isVideo when the reply arrives, so they must still
        // describe this file at that point.
        val httpResults = HttpResults(this, handler, true, "正在上传图片...")
        val url: String
        var textPath = filePath
        if (isVideo) {
            url = Config.getUrlPost("Tools", "uploadVideo")
        } else {
            url = Config.getUrlPost("Tools", "uploadImg")
            textPath = FileUtil.zipImageFile(File(filePath), FileUtil.MAX_UPLOAD_SIZE_500K)//上传前压缩图片
        }
        httpResults.uploadFile(url, HttpResults.HTTPPOST, UploadImgData(), params,10037, File(textPath), if (isVideo) "video" else "file",isVideo)
    }

    private fun submitData(isShowDialog: Boolean) {
        // The checks run in order: type, then reason, then at least one file. The first failure
        // shows a toast and stops.
        if(tv_type.text.isEmpty()){
            ToastUtils.getInstance().showCenterToast("请选择售后类型")
            return
        }
        if(tv_reason.text.isEmpty()){
            ToastUtils.getInstance().showCenterToast("请选择申请原因")
            return
        }
        val saveImgList = ArrayList<ImageVideoBean>()
        // The placeholder is skipped. Each uploaded entry becomes file_type "2" with its video and
        // cover paths, or "1" with its image path, all taken from the upload replies rather than
        // from local files.
        imgList.filter { it.img_url != "add" }.forEach {
            val bean = ImageVideoBean()
            if (it.isVideoUI) {
                bean.file_type = "2"
                bean.file_path = it.video_path
                bean.file_cover_img = it.cover_img_path
            } else {
                bean.file_type = "1"
                bean.file_path = it.img_path
            }
            saveImgList.add(bean)
        }
        if(saveImgList.isEmpty()){
            ToastUtils.getInstance().showCenterToast("请上传图片或视频")
            return
        }
        val params = Params()
        params.put("order_id", order_id)
        params.put("order_goods_id", order_goods_id)
        // These tags were set by the picker's selectOk; the checks above only test the labels.
        params.put("type_id", tv_type.tag.toString())
        params.put("reason_id", tv_reason.tag.toString())
        params.put("remark",tv_remark.text.toString().trim())
        // vou_list is sent as one JSON array string.
        params.put("vou_list", Gson().toJson(saveImgList))
        val url = Config.getUrlPost("Orders", "commitOrderGoodsAFS")
        // The reply arrives as 10130.
        HttpResults(this, handler,isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, BaseData(), params,10130)
    }
    /**
     * Created on the thread that builds the activity, so every reply handled here runs there and
     * may touch views and lists directly.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10037 -> {
                    val result = msg.obj as UploadImgData
                    if (result.isSuccess) {
                        // Only a successful reply that carries data adds a tile, and the local
                        // path is appended alongside to keep both lists aligned. changeImgStatus
                        // then moves the placeholder back to the end, e.g. [A, add] plus B becomes
                        // [A, add, B] and then [A, B, add].
                        result.data?.let {
                            it.isVideoUI = isVideo
                            imgList.add(it)
                            imgPathList.add(filePath)
                        }
                        changeImgStatus()
                    } else {
                        ToastUtils.getInstance().showCenterToast(result.msg)
                    }
                }
                10129 -> {
                    val result = msg.obj as OrderSaleAfterData
                    if (result.isSuccess) {
                        // A success reply must carry data; the !! throws otherwise.
                        saleAfterInfo=result.data!!
                        showViewData()
                    } else {
                        ToastUtils.getInstance().showCenterToast(result.msg)
                    }
                }
                10130 -> {
                    val result = msg.obj as BaseData
                    if (result.isSuccess) {
                        // A successful submit opens the result page with type 2 and closes this
                        // one.
                        startActivity(Intent(this@OrderAfterSaleActivity,UploadBillResultActivity::class.java).putExtra("type",2))
                        finish()
                    } else {
                        ToastUtils.getInstance().showCenterToast(result.msg)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {//成功
            // Only the gallery pick uses request code 1; cancelled results and other codes are
            // ignored.
            if (requestCode == 1) {
                //相册
                val uri = data?.data
                if (uri != null) {
                    // An empty resolved path falls through to the "selection failed" toast below.
                    if (UriUtil.getRealFilePath(this, uri).length > 0) {
                        filePath = UriUtil.getRealFilePath(this, uri)
                        LogUtils.d("log", "相册path=" + filePath + " size=" + FileUtil.getFormatSize(File(filePath).length()))
                        // 20971520 bytes is 20 × 1024 × 1024. filePath is cleared so no stale path
                        // stays behind.
                        if (File(filePath).length() > 20971520L) {//文件超过20M 不允许上传
                            filePath = ""
                            ToastUtils.getInstance().showToast("上传文件要小于20M，请重新选择")
                            return
                        }
                        isVideo= MediaFileUtil.isVideoFileType(filePath)
                        LogUtils.d("log", "相册path=" + filePath+" ____"+isVideo)
                        uploadFile()
                        return
                    }
                }
                ToastUtils.getInstance().showToast("选择文件异常")
            }
        }
    }
}
