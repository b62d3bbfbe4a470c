/*
 * Shows a non-cancelable confirmation dialog fragment with an optional title, a content text and
 * up to two buttons. Every secondary constructor fills in defaults and ends in the primary one,
 * whose arguments are copied into private fields. onViewCreated applies these fields, and onResume
 * centers the window at 80% of the screen width. The cancel button reports the click to the
 * listener and then dismisses. The OK button only reports the click, so the listener decides when
 * the dialog closes.
 */
package com.evrotec.lovebuildingmaterials.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.evrotec.lovebuildingmaterials.R

class CommDialog(
    title: String, content: String, isShowCancel: Boolean, strLeft: String,
    strRight: String, listener: CommDialogListener?
) : DialogFragment() {
    private val mTitle =title
    private val content =content
    private val isShowCancel =isShowCancel
    private val strLeft =strLeft
    private val strRight =strRight
    private val listener =listener

    // The system needs a no-argument constructor to recreate a fragment. An instance built this
    // way has empty texts and no listener.
    constructor() : this("", "", null)

    /**
     * Uses the labels "取消" and "确定" and leaves the choice of showing the cancel button to the
     * caller.
     */
    constructor(
        title: String,
        content: String,
        isShowCancel: Boolean,
        listener: CommDialogListener?,
    ) : this(title, content, isShowCancel, "取消", "确定", listener)

    /**
     * Default labels, with the cancel button always shown.
     */
    constructor(
        title: String,
        content: String,
        listener: CommDialogListener?,
    ) : this(title, content, true, listener)

    /**
     * Custom button labels, with the cancel button always shown.
     */
    constructor(
        title: String,
        content: String,
        strLeft: String,
        strRight: String,
        listener: CommDialogListener?,
    ) : this(title, content, true,strLeft,strRight,listener)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        val view = inflater.inflate(
                R.layout.comm_dialog,
                container,
                false
        )

        return view
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setGravity(Gravity.CENTER)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        // For example, a 720-pixel-wide screen gives a 576-pixel dialog. context!! throws if the
        // fragment is detached.
        val dm = context!!.resources.displayMetrics
        params?.width = (dm.widthPixels * 0.8).toInt()
        dialog?.window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Not cancelable, so the back key and outside touches do nothing and only the buttons can
        // end the dialog.
        this.setCancelable(false)
        // An empty title removes the title view from the layout (GONE), so the content is not
        // pushed down by blank space.
        if (mTitle.isNotEmpty()) {
            this.view!!.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(R.id.tv_title).text = mTitle
        } else {
            this.view!!.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        this.view!!.findViewById<TextView>(R.id.tv_content).text = content
        // Empty labels fall back to the defaults. The no-argument constructor, for example, passes
        // "" and still shows "取消" and "确定".
        this.view!!.findViewById<AppCompatButton>(R.id.tv_cancle).text =
                if (strLeft.isNotEmpty()) strLeft else "取消"
        this.view!!.findViewById<AppCompatButton>(R.id.tv_ok).text =
                if (strRight.isNotEmpty()) strRight else "确定"

        // When hidden it is GONE rather than INVISIBLE, so the OK button can take its space.
        this.view!!.findViewById<AppCompatButton>(R.id.tv_cancle).visibility =
                if (isShowCancel) View.VISIBLE else View.GONE
        // The listener gets the clicked button, so one callback can tell the two buttons apart by
        // id. The dismiss comes after the callback.
        this.view!!.findViewById<AppCompatButton>(R.id.tv_cancle).setOnClickListener {
            listener?.onBtnClick(
                    this.view!!.findViewById<AppCompatButton>(R.id.tv_cancle)
            )
            this.dismiss()
        }
        // No dismiss here: a listener that does not call dismiss leaves the dialog open.
        this.view!!.findViewById<AppCompatButton>(R.id.tv_ok).setOnClickListener {
            listener?.onBtnClick(
                    this.view!!.findViewById<AppCompatButton>(R.id.tv_ok)
            )
        }
    }

    interface CommDialogListener {

        fun onBtnClick(view: View)
    }
}
