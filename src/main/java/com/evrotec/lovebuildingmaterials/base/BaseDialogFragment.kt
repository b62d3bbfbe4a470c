/*
 * Abstract dialog base: each subclass supplies a layout id, which onCreateView inflates after
 * removing the title bar. onStart then sizes the dialog window to 90% of screen width and height
 * through setWithHeight.
 */
package com.evrotec.lovebuildingmaterials.base

import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment has no dialog; the title feature must be requested before content
        // is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutId(), null)
    }

    public abstract fun getLayoutId(): Int

    override fun onStart() {
        super.onStart()
        // For example, a 1080-pixel-wide screen gives a 972-pixel-wide window.
        setWithHeight(0.9f, 0.9f)
    }

    open fun setWithHeight(with: Float, height: Float) {
        val dialog: Dialog? = dialog
        var params: WindowManager.LayoutParams? = null
        val window: Window? = dialog?.window
        if (window != null) {
            params = window.attributes
        }
        val dm: DisplayMetrics = resources.displayMetrics
        if (params != null) {
            params.width = (dm.widthPixels * with).toInt()
        }
        if (params != null) {
            params.height = (dm.heightPixels * height).toInt()
        }
        if (window != null) {
            // Assigning the attributes back applies the new size; with no dialog or window,
            // nothing changes.
            window.attributes = params
        }
    }
}
