/*
 * Lets the user attach transfer voucher images and pick a transfer date, then submits a repayment
 * request with the amount and loan numbers passed in through the intent. Images come from the
 * camera or gallery once permissions are granted; each is compressed and uploaded on its own. The
 * server's UploadImgInfo is appended to imgList, which also backs the grid adapter and keeps a
 * trailing "add" placeholder while there is room. Every HTTP call passes the shared handler a
 * request code, and handleMessage uses that code to pick the branch that processes the response.
 * imgFile links the camera launch to its result and is kept across activity recreation through the
 * saved-state bundle.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillResultActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.TipsNodeData
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.data.UploadImgInfo
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.utils.UriUtil
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.simple.eventbus.EventBus
import java.io.File
import java.util.Calendar
import java.util.Locale

class XybUploadPaperActivity :BaseActivity(), View.OnClickListener {

    /**
     * Read from the "amount" extra, defaulting to 0.0; it is shown formatted in the header and
     * sent as its Double toString form, so 1200.5 is sent as "1200.5".
     */
    private var totalLoan=0.0
    private var imgPath: String? = null //图片路径
    /**
     * Set either to a new camera file before the camera opens or to the gallery file once it
     * resolves, then read by uploadImage.
     */
    private var imgFile: File? = null //待上传图片

    private lateinit var mAdapter: BaseQuickAdapter<UploadImgInfo, BaseViewHolder>
    /**
     * Backing list shared with the adapter, so adapter positions index straight into it; it holds
     * uploaded images plus at most one "add" placeholder, kept last by changeSubmitStatus.
     */
    private val imgList = java.util.ArrayList<UploadImgInfo>()
    /**
     * Once six real images are present the placeholder is not re-added, so the add button
     * disappears and no more can be picked.
     */
    private val MaxImgSize = 6
    /**
     * Taken from the "nostr" extra, or empty if missing, and sent as ximu_loan_no_str.
     */
    private var noStr=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_upload_paper)
        noStr=intent.getStringExtra("nostr")?:""
        totalLoan=intent.getDoubleExtra("amount",0.0)
        init()
        imgFile = FileUtil.restoreFileState(savedInstanceState, "imgFile")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        FileUtil.saveFileState(outState, "imgFile", imgFile)
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).text = "上传转账凭证"
        // Wraps the formatted amount in a red font tag so Html.fromHtml renders only the amount in
        // colour.
        val moneyTips = StringBuffer("本次还款合计：<font color='#e53f42'>").append("¥ ").append(StringUtils.formatMoney(totalLoan)).append("</font>")
        findViewById<TextView>(R.id.tv_total_money).text=Html.fromHtml(moneyTips.toString())
        mAdapter = object : BaseQuickAdapter<UploadImgInfo, BaseViewHolder>(R.layout.item_upload_img, imgList) {
            override fun convert(helper: BaseViewHolder, item: UploadImgInfo) {
                // View holders are recycled, so the old bitmap is cleared first and a previous
                // image does not show before the new one loads.
                helper.setImageBitmap(R.id.iv_img_item, null)
                // The placeholder row shows only the add button and registers only that click,
                // then returns early.
                if (TextUtils.equals("add", item.img_url)) {
                    helper.setGone(R.id.iv_defult_add, true).setGone(R.id.iv_del_item, false).setGone(R.id.iv_img_item, false)
                        .addOnClickListener(R.id.iv_defult_add)
                    return
                }
                helper.setGone(R.id.iv_defult_add, false).setGone(R.id.iv_del_item, true).setGone(R.id.iv_img_item, true)
                    .addOnClickListener(R.id.iv_img_item).addOnClickListener(R.id.iv_del_item)
                val img_url: String? = item.img_url
                val imgItem: ImageView = helper.getView(R.id.iv_img_item)
                ImageLoaderUtil.showImg(img_url, imgItem)
            }
        }
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        val mLayoutManager = GridLayoutManager(this, 3)
        mAdapter.setOnItemChildClickListener { adapter, view, posotion ->
            when (view.id) {
                R.id.iv_del_item -> {
                    // Removing an entry can leave room again, so changeSubmitStatus re-appends the
                    // placeholder if needed and refreshes the grid.
                    imgList.removeAt(posotion)
                    changeSubmitStatus()
                }
                R.id.iv_defult_add -> checkPermission()
                R.id.iv_img_item -> {
                    // The placeholder has no image to enlarge, so clicks on it are ignored here.
                    if ("add" == imgList[posotion].img_url) return@setOnItemChildClickListener
                    val dialog = ImageZoomDialog(this, R.style.ShopTabDialog, 0, 0, imgList[posotion].img_url)
                    dialog.show()
                }
            }
        }
        // Horizontal and vertical decorations together put spacing on both axes of the
        // three-column grid.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.item_space_width_2dp))
        val dividerItemDecoration2 = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration2.setDrawable(resources.getDrawable(R.drawable.item_space_height_2dp))
        findViewById<RecyclerView>(R.id.recycleview).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.recycleview).addItemDecoration(dividerItemDecoration2)
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = mLayoutManager
        // The first call adds the placeholder to the empty list and leaves submit disabled because
        // no date is set yet.
        changeSubmitStatus()
        // The note text comes back in the handler under request code 10111.
        getTip()
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
            R.id.tv_date -> showDateDialog(findViewById<TextView>(R.id.tv_date))

            R.id.tv_submit -> submitPaper()
        }
    }
    //更改提交状态
    private fun changeSubmitStatus() {
        // The placeholder is removed first so imgList.size counts only real images when deciding
        // whether submit is enabled and whether to re-add it.
        var addInfo = imgList.firstOrNull { it.img_url=="add" }
        if (addInfo != null) imgList.remove(addInfo)
        //改变提交状态
        findViewById<CheckedTextView>(R.id.tv_submit).isEnabled = imgList.size >0 && findViewById<TextView>(R.id.tv_date).text.isNotEmpty()
        addInfo = UploadImgInfo()
        addInfo.img_url = "add"
        // Example: with 5 images the list becomes 5 images plus add; with 6 images no placeholder
        // is appended.
        if (imgList.size < MaxImgSize) imgList.add(addInfo)
        mAdapter.notifyDataSetChanged()
    }

    private lateinit var dialog: DatePickerDialog
    private fun showDateDialog(tv_time: TextView) {
        dialog = DatePickerDialog.newInstance({ view, year, monthOfYear, dayOfMonth ->
            tv_time.text = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
            // Re-runs the enable check now that the date field has text.
            changeSubmitStatus()
        })
        dialog.autoDismiss(false)
        // The selectable range runs from the fixed lower bound set below, where Calendar month 0
        // is January, up to the current day.
        dialog.setMaxDate(Calendar.getInstance(Locale.CHINA))
        val instance = Calendar.getInstance()
        instance.set(2020, 0, 1)
        dialog.setMinDate(instance)
        dialog.version = DatePickerDialog.Version.VERSION_2
        dialog.setCancelColor(UIUtils.getColor(R.color.color_3))
        dialog.show(supportFragmentManager, tv_time.id.toString())
    }

    private fun getTip() {
        val url = Config.getUrlPost("Ximucredit", "getRepaymentNote")
        val mHttpResults = HttpResults(this, handler, true, "正在获取数据...")
        val tipsNodeData=TipsNodeData()
        val params = Params()
        mHttpResults.getData(url, HttpResults.HTTPPOST, tipsNodeData, params, 10111)
    }

    /**
     * Joins img_path of every real image with "|": the first image goes in without a separator;
     * from the second on, imgStr is non-empty, so hasImg becomes true and "|" comes first, giving
     * "a|b|c". Entries are chosen by img_url but img_path is what gets sent.
     */
    private fun submitPaper() {
        val imgStr = StringBuffer()
        var hasImg = false
        for (imgInfo in imgList) {
            if (imgInfo.img_url.isNotEmpty() && imgInfo.img_url != "add") {
                if (imgStr.isNotEmpty()) hasImg = true
                if (hasImg) imgStr.append("|")
                imgStr.append(imgInfo.img_path)
            }
        }
        // Empty means only the placeholder, or no images, was in the list.
        if (imgStr.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择凭证后提交")
            return
        }
        val transferDate = findViewById<TextView>(R.id.tv_date).text
        if (transferDate.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择转账时间")
            return
        }
        val url = Config.getUrlPost("Ximucredit", "doRepayment")
        val mHttpResults = HttpResults(this, handler, true, "正在提交凭证...")
        val params = Params()
        params["transfer_img"] = imgStr.toString()
        params["fclt_type"] = "2"
        params["ximu_loan_no_str"] = noStr
        params["amount"] = totalLoan.toString()
        params["transfer_date"] = findViewById<TextView>(R.id.tv_date).text.toString()
        // The response goes to the handler under request code 10112.
        mHttpResults.getData(url, HttpResults.HTTPPOST, BaseData(), params, 10112)
    }


    /**
     * Needs imgFile to be set, compresses it below the 1M limit into a new path, and uploads that
     * file in the "file" field; an empty path means compression produced nothing to send.
     */
    private fun uploadImage() {
        if (imgFile==null) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
            return
        }
        //压缩到小于1M
        val upLoadFilePath = FileUtil.zipImageFile(imgFile!!, FileUtil.MAX_UPLOAD_SIZE_1M)
        if (TextUtils.isEmpty(upLoadFilePath)) {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择")
            return
        }
        val url = Config.getUrlPost("Ximucredit", "uploadPicToXimu")
        val mHttpResults = HttpResults(this, handler, true, "正在上传图片...")
        val params = Params()
        mHttpResults.uploadImage(url, HttpResults.HTTPPOST, UploadImgData(), params, 10037, File(upLoadFilePath), "file")
    }


    /**
     * If camera and storage write are already granted the chooser opens at once; otherwise it
     * opens only when the request reports every permission granted.
     */
    private fun checkPermission() {
        if (XXPermissions.isGranted(this, permission)) {
            // A tap on tv_camera opens the camera; any other tap the dialog reports goes to the
            // gallery.
            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v -> openCameraOrPhoto(v.id == R.id.tv_camera) })
            chooseImageDiglog!!.show()
            return
        }
        XXPermissions.with(this)
            .permission(permission)
            .request { granted, isAll ->
                if (isAll) {
                    chooseImageDiglog = ChooseImageDiglog(this@XybUploadPaperActivity, View.OnClickListener { v -> openCameraOrPhoto(v.id == R.id.tv_camera) })
                    chooseImageDiglog!!.show()
                } else ToastUtils.getInstance().showToast("未同意全部的权限!")
            }
    }
    //打开相机或跳转到相册
    private fun openCameraOrPhoto(isCamera: Boolean) {
        if (isCamera) {
            //拍照
            try {
                // EXTRA_OUTPUT makes the camera write the photo into imgFile, so the result reads
                // the photo from imgFile rather than from the returned intent.
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                //创建用于保存照片的文件
                imgFile = FileUtil.creatCameraFile()
                val uri = UriUtil.getUri(this, imgFile) //兼容7.0
                // From Android N the file is shared through a content Uri, so the camera app needs
                // read permission on it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                // Request code 2 marks camera results and 1 marks gallery results in
                // onActivityResult.
                startActivityForResult(intent, 2)
            } catch (e: Exception) {
                ToastUtils.getInstance().showToast("打开照相机错误")
                e.printStackTrace()
            }
        } else {
            //相册
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_PICK
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored and leave the list unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // Uses imgFile as set before launch, or as restored in onCreate if the activity was
            // recreated while the camera was open.
            2 -> { //拍照图片路径赋值
                LogUtils.d("log", "拍照path=" + imgFile!!.absolutePath)
                if (TextUtils.isEmpty(imgFile!!.absolutePath)) {
                    ToastUtils.getInstance().showToast("拍照图片异常")
                    return
                }
                //刷新系统相册
                FileUtil.notifyCamera(this, imgFile)
                imgPath = imgFile!!.absolutePath
                uploadImage()
            }

            1 -> {
                val uri = data!!.data
                // The content Uri must resolve to a real file path, since uploadImage works on a
                // File.
                if (uri != null && !TextUtils.isEmpty(UriUtil.getRealFilePath(this, uri))) {
                    imgPath = UriUtil.getRealFilePath(this, uri)
                    imgFile = File(imgPath)
                    LogUtils.d("log", "相册path=$imgPath")
                    uploadImage()
                    return
                }
                ToastUtils.getInstance().showToast("选择图片异常")
            }
        }
    }


    private var chooseImageDiglog: ChooseImageDiglog? = null

    private val permission = arrayOf<String>(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Created with the activity on the main thread, so responses update views directly; msg.what
     * is the request code and msg.obj is cast to the data type sent with that code.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10037 ->  //回调
                {
                    val uploadImgData = msg.obj as UploadImgData
                    if(uploadImgData.isSuccess) {
                        // Only a response with a non-empty img_url is added; changeSubmitStatus
                        // then moves the placeholder back to the end, so [a, add] plus b becomes
                        // [a, b, add].
                        if (!TextUtils.isEmpty(uploadImgData.data?.img_url)) {
                            if (uploadImgData.data!=null)imgList.add(uploadImgData.data!!)
                            changeSubmitStatus()
                        }
                    }else{
                        ToastUtils.getInstance().showCenterToast(uploadImgData.msg)
                    }
                }
                10111 ->  //回调
                {
                    val tipsNodeData = msg.obj as TipsNodeData
                    if (tipsNodeData.isSuccess) {
                        // The note is server-supplied HTML rendered into the tips view.
                        findViewById<TextView>(R.id.tv_paper_tips).text = Html.fromHtml(tipsNodeData.data?.nodeStr)
                    }else{
                        ToastUtils.getInstance().showCenterToast(tipsNodeData.msg)
                    }
                }
                10112 ->  //回调
                {
                    val baseData = msg.obj as BaseData
                    if (baseData.isSuccess) {
                        // Posts an event tagged XYB_UPLOAD_SUCCESS for any subscriber, then opens
                        // the result screen with type 1 and closes this one.
                        EventBus.getDefault().post("","XYB_UPLOAD_SUCCESS")
                        startActivity(Intent(this@XybUploadPaperActivity,UploadBillResultActivity::class.java).putExtra("type",1))
                        finish()
                    }else{
                        ToastUtils.getInstance().showCenterToast(baseData.msg)
                    }
                }
            }
        }
    }


}
