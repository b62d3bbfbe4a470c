/*
 * Binds banner slides to full-size ImageViews and picks the image loader from each item's runtime
 * type. onCreateHolder builds one stretched ImageView per slide. onBindView then branches on
 * HomeCommBean or GoodsPictureList, and any other item type stays unbound.
 */
package com.evrotec.lovebuildingmaterials.defindview

import android.view.ViewGroup
import android.widget.ImageView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.GoodsPictureList
import com.evrotec.lovebuildingmaterials.data.HomeNewData
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.holder.BannerImageHolder

class BannerCommAdapter<T>(list:List<T>) : BannerAdapter<T, BannerImageHolder>(list) {
    override fun onBindView(holder: BannerImageHolder?, data: T, position: Int, size: Int) {
        // T is unconstrained, so type checks pick the branch. A null holder or imageView skips
        // binding.
        if (data is HomeNewData.HomeCommBean){
            if (holder!=null){
                val imageView = holder.imageView
                if (imageView!=null){
                    data.let {
                        // Type 11 fills the slide edge to edge. Every other type gets 10dp side
                        // padding, converted to pixels.
                        if (it.type!=11){
                            imageView.setPadding(BaseUtil.dip2Px(10f),0,BaseUtil.dip2Px(10f),0)
                        }else{
                            imageView.setPadding(0,0,0,0)
                        }

                        // Loads a rounded image with corner value 10, falling back to the large
                        // error drawable.
                        ImageLoaderUtil.showRoundImg(
                                imageView.context,
                                it.img,imageView,R.drawable.error_bg_big,10)
                    }

                }
            }
        }else if (data is GoodsPictureList){
            if (holder!=null){
                val imageView = holder.imageView
                if (imageView!=null){
                    data.let {
                        // Uses the banner loader and the small error drawable, and sets no
                        // padding.
                        ImageLoaderUtil.showBannerImg(imageView.context,it.img_url,imageView,R.drawable.error_bg_small)
                    }

                }
            }
        }

    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerImageHolder {
        // Throws if the parent is null.
        val context = parent!!.context

        val imageView = ImageView(context)
        imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_XY stretches each image to the slide, ignoring its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return BannerImageHolder(imageView)
    }
}
