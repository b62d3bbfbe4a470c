/*
 * Inflates an inviter-code dialog fragment, wires its two buttons in onViewCreated and resizes its
 * window in onResume, once the dialog window exists. Cancel simply dismisses. Confirm reads the
 * EditText and either hands the trimmed code to the listener or shows a centered toast asking for
 * one. The listener lives only in the constructor field, so an instance the system recreates has
 * none and confirm then does nothing visible for valid input.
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
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.ToastUtils

/**
 * Asks for an inviter code. Confirm passes a non-blank, trimmed code to the listener and leaves
 * closing the dialog to the caller. The default gives the no-argument constructor that the
 * system recreates a fragment with.
 */
class BindInviterDialog(private var listener: BindInviterDialogListener? = null) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background means only the inflated layout's own drawing shows, not
        // the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        val view = inflater.inflate(
            R.layout.dialog_bind_inviter,
            container,
            false
        )
        return view
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setGravity(Gravity.CENTER)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        // Width is 80% of the screen width, for example 1080 pixels giving 864. context!! throws
        // if the fragment is detached.
        val dm = context!!.getResources().getDisplayMetrics();
        params?.width = (dm.widthPixels * 0.8).toInt()
        dialog?.window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancelable, so the back key can close it as well as the cancel button.
        this.setCancelable(true)
        this.view!!.findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            this.dismiss()
        }
        this.view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Trimming makes whitespace-only input count as empty: "  " shows the toast, while "
            // ab1 " passes "ab1".
            if (this.view!!.findViewById<EditText>(R.id.et_leader_code).getText()
                    .trim().toString().length > 0
            ) {
                listener?.onBindClick(
                    this.view!!.findViewById<EditText>(R.id.et_leader_code)
                        .getText().trim().toString()
                )
            } else {
                ToastUtils.getInstance().showCenterToast("请输入邀请码")
            }
        }
    }

    interface BindInviterDialogListener {

        /**
         * Receives a non-empty code with surrounding whitespace removed.
         */
        fun onBindClick(code: String)
    }
}
