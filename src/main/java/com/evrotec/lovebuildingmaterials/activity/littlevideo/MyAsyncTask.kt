/*
 * Loads a cover image from a file path off the main thread and shows it in the iv_cover view of a
 * VideoPublishActivity. The task reaches the activity only through a weak reference: if the
 * activity is gone, doInBackground returns null and onPostExecute does nothing. The image is
 * decoded at full size and then passed to the activity's scaleBitmap, with a rate computed against
 * a 240dp limit on the longer side.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView

import com.evrotec.lovebuildingmaterials.R

import java.io.File
import java.lang.ref.WeakReference

class MyAsyncTask(activity: VideoPublishActivity) : AsyncTask<String?, Void?, Bitmap?>() {
    private val ref: WeakReference<VideoPublishActivity>
    /**
     * Limit for the longer side of the cover, in pixels. It is computed in init from 240dp at the
     * activity's screen density.
     */
    private val maxWidth: Float
    override fun doInBackground(vararg strings: String?): Bitmap? {
        if (ref != null) {
            val dialog = ref.get()
            if (dialog != null) {
                val path = strings[0]
                if (TextUtils.isEmpty(path)) {
                    return null
                }
                val file = File(path)
                if (!file.exists()) {
                    return null
                }
                // The first pass reads only outWidth and outHeight and does not allocate any
                // pixels.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                val rate: Float
                // The rate is the longer side divided by maxWidth. For example, at density 3
                // maxWidth is 720px, so a 1920x1080 image gives 1920/720 ≈ 2.67.
                rate = if (options.outWidth > options.outHeight) {
                    options.outWidth.toFloat() / maxWidth
                } else {
                    options.outHeight.toFloat() / maxWidth
                }
                // Only an exact rate of 1.0 skips scaling. Images smaller than the limit give
                // rates below 1 and are still passed to scaleBitmap.
                val compress: Boolean = !(rate == 1f)
                options.inJustDecodeBounds = false
                // The second pass decodes at full resolution because no inSampleSize is set, so
                // all of the size reduction happens in scaleBitmap.
                var bitmap: Bitmap? = BitmapFactory.decodeFile(path, options)
                if (bitmap != null && compress) {
                    bitmap = dialog.scaleBitmap(bitmap, rate)//按比例缩放图片
                }
                return bitmap
            }
        }
        return null
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        super.onPostExecute(bitmap)
        if (null != bitmap) {
            if (ref != null) {
                if (ref.get() != null) { //判断弱引用中是否还有页面对象，有的话就更新封面图
                    val dialog: VideoPublishActivity = ref.get()!!
                    val imageView = dialog.findViewById<ImageView>(R.id.iv_cover)
                    imageView.setImageBitmap(bitmap)
                }
            }
        }
    }

    init {
        ref = WeakReference(activity)
        maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            240f,
            activity.resources.displayMetrics)
    }
}
