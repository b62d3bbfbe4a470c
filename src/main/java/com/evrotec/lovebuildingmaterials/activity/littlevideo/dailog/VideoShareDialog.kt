/*
 * A bottom sheet of share actions for one video, built with the video owner's user_id and a
 * listener. onCreateDialog gives the sheet a transparent style, and onCreateView inflates the
 * layout at full width and content height. onViewCreated then sets up the delete entry and the
 * click handlers. Each action passes its own view to the listener and closes the sheet, while the
 * close button only closes it.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.view.widget.BottomBarItem

class VideoShareDialog : BottomSheetDialogFragment {
    /**
     * The code compares this id with the logged-in user's id to decide whether the delete entry is
     * shown.
     */
    private var user_id = ""
    private var listener: ShareDialogListener? = null

    // The system needs a no-argument constructor to recreate a fragment. An instance built this
    // way keeps an empty user_id and no listener.
    constructor() : super()

    constructor(user_id: String, listener: ShareDialogListener?) {
        this.user_id = user_id
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached, so the dialog can only be built once
        // it is attached.
        return BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.video_share_dialog, container, false)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the width and is only as
        // tall as its entries.
        view.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val share_delete: BottomBarItem = requireView().findViewById<BottomBarItem>(R.id.share_delete)
        // Only the logged-in owner of the video sees the delete entry
        share_delete.setVisibility(
            if ((BaseUtil.isLogin() && user_id.equals(BaseUtil.getUserInfo()?.user_id))) View.VISIBLE else View.GONE
        )
        setCancelable(true)
        requireView().findViewById<View>(R.id.share_wx).setOnClickListener {
            // The listener gets the clicked view itself, so the caller tells actions apart by its
            // id; with a null listener a tap only dismisses.
            listener?.onItemClick(requireView().findViewById<View>(R.id.share_wx))
            dismiss()
        }
        requireView().findViewById<View>(R.id.share_wx_circle).setOnClickListener {
            listener?.onItemClick(requireView().findViewById<View>(R.id.share_wx_circle))
            dismiss()
        }
        requireView().findViewById<View>(R.id.share_download).setOnClickListener {
            listener?.onItemClick(requireView().findViewById<View>(R.id.share_download))
            dismiss()
        }
        requireView().findViewById<View>(R.id.share_report).setOnClickListener {
            listener?.onItemClick(requireView().findViewById<View>(R.id.share_report))
            dismiss()
        }
        requireView().findViewById<View>(R.id.share_delete).setOnClickListener {
            listener?.onItemClick(requireView().findViewById<View>(R.id.share_delete))
            dismiss()
        }
        // Close dismisses without calling the listener, so the caller hears nothing.
        requireView().findViewById<View>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
    }

    interface ShareDialogListener {
        fun onItemClick(view: View)
    }
}
