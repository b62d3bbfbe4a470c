/*
 * Feeds a ViewPager with image pages. It builds one PinchImageView per image path in advance and
 * hands out the same view for each position. Tapping any image dismisses the dialog it was given.
 * Each time a page is attached, its image is loaded into the cached view again before it is added
 * to the container.
 */
package com.evrotec.lovebuildingmaterials.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil

class PhotoAdapter(private val context: Context, private val imgList: ArrayList<String>, var dailog: Dialog) :
    PagerAdapter() {

    //创建一个View的集合

    var mViewList = ArrayList<ImageView>(imgList.size)

    //初始化数据
    init {
        // All views are created in the constructor, so getCount equals the number of paths and no
        // views are created later. A tap on any view closes the dialog passed in.
        for (img in imgList) {

            val view = PinchImageView(context)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.setAdjustViewBounds(true)
            view.setOnClickListener {
                dailog.dismiss()
            }
            ImageLoaderUtil.showImg(img, view, R.drawable.error_bg_big)
            //将图片填充到集合
            mViewList.add(view)
        }
    }

    override fun getCount(): Int {
        return mViewList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mViewList.get(position)
        // The image loads again on every attach, so the first attach loads each path a second time
        // after the load in init.
        ImageLoaderUtil.showImg(imgList[position], view, R.drawable.error_bg_big)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // An identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view === obj
    }

}
