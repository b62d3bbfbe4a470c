/*
 * Shows a bottom sheet with three play options, common, auth and vip, each offered both as a row
 * and as a button, and reports taps to a listener. authStatus and vipStatus only change how the
 * auth and vip entries look when either is 0; they never block a tap. Every tap is passed on with
 * the clicked view, so the listener must tell the options apart by view id. With no listener only
 * the close icon does anything.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.UIUtils

// The defaults give the no-argument constructor that the system recreates a fragment with.
class VideoChoosePlayDialog(private val authStatus : Int = 0
                            ,private val vipStatus : Int = 0
                            ,private val listener : PlayDialogListener? = null) : BottomSheetDialogFragment(){
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        return BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.video_choose_play_view,container,false)
        // Width fills the screen and height follows the content.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            , ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Only 0 counts here: the auth button is greyed and relabelled and its row gets a grey
        // background; any other value keeps the layout defaults.
        if(authStatus == 0){
            requireView().findViewById<AppCompatButton>(R.id.btn_play_auth)
                .setTextColor(UIUtils.getColor(R.color.color_b8))
            requireView().findViewById<AppCompatButton>(R.id.btn_play_auth).text = "去认证"
            requireView().findViewById<RelativeLayout>(R.id.rlt_auth).setBackgroundResource(R.mipmap.video_play_blue_gray)
        }
        if (vipStatus == 0){
            // For vipStatus 0 only the label changes; colours stay as in the layout.
            requireView().findViewById<AppCompatButton>(R.id.btn_play_vip).text = "申请开通"
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The row and the button of the same option each forward their own view, so the listener
        // sees two different ids per option.
        requireView().findViewById<RelativeLayout>(R.id.rlt_common).setOnClickListener {
            listener?.onViewClick(it)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_play_comm).setOnClickListener {
            listener?.onViewClick(it)
        }
        requireView().findViewById<RelativeLayout>(R.id.rlt_auth).setOnClickListener {
            listener?.onViewClick(it)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_play_auth).setOnClickListener {
            listener?.onViewClick(it)
        }
        requireView().findViewById<RelativeLayout>(R.id.rlt_vip).setOnClickListener {
            listener?.onViewClick(it)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_play_vip).setOnClickListener {
            listener?.onViewClick(it)
        }
    }

    /**
     * Called with the tapped row or button; the dialog stays open, so dismissing it is left to the
     * caller.
     */
    interface PlayDialogListener{
        fun onViewClick(view: View)
    }
}
