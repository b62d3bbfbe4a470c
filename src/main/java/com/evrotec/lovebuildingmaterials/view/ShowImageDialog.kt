/*
 * Shows a dimmed, full-screen dialog that pages through image paths with a ViewPager backed by
 * PhotoAdapter. A "current/total" counter follows the pager. curuImg starts as the requested page
 * and is updated on every page selection. Taps on an image, on the pager or on the root layout
 * dismiss the dialog.
 */
package com.evrotec.lovebuildingmaterials.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.ToastUtils

class ShowImageDialog(
    private val mContext: Context,
    private var curuImg: Int = 0,
    private val imgList: ArrayList<String>
) : Dialog(mContext,R.style.transDialog) {
    /**
     * Set once from the list size at construction, so later changes to imgList do not update the
     * counter's total.
     */
    var imgSize = imgList.size
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView = View.inflate(getContext(), R.layout.dialog_showimage, null)
        setContentView(dialogView)
        // With an empty list the dialog shows a toast, hides the counter and asks to be dismissed.
        // The setup below still runs.
        if(imgList.isEmpty()){
            ToastUtils.getInstance().showCenterToast("图片数据为空，点击返回")
            findViewById<TextView>(R.id.tv_img_num).visibility=View.GONE
            this.dismiss()
        }
        window?.let {
            // Dims what lies behind to half strength, replaces the window background with an empty
            // ColorDrawable and stretches the window to fill the screen.
            it.setDimAmount(0.5f)
            it.setBackgroundDrawable(ColorDrawable())
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<ViewPager>(R.id.viewpager).setAdapter(PhotoAdapter(mContext,imgList,this))
        findViewById<ViewPager>(R.id.viewpager).setOnClickListener {
            this.dismiss()
        }
        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            this.dismiss()
        }
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }

            // Converts the zero-based index for display: page 2 of 5 shows "3/5".
            override fun onPageSelected(i: Int) {
                curuImg = i
                this@ShowImageDialog.findViewById<TextView>(R.id.tv_img_num).text =
                    "${curuImg+1}/${imgSize}"
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
        // The counter text is set directly so that it shows the starting position even if no page
        // selection is reported. For example, curuImg 0 with 4 images gives "1/4".
        findViewById<ViewPager>(R.id.viewpager).currentItem = curuImg
        findViewById<TextView>(R.id.tv_img_num).text =
            "${curuImg+1}/${imgSize}"

    }
}
