/*
 * Hosts a two-tab main screen and starts a location lookup once it is created. A tab tap in
 * onClick calls changePage, which asks getFragment for that tab's fragment, then hides the current
 * fragment and shows the new one in one transaction. getFragment creates each fragment on its
 * first request, adds it hidden, and stores it in fragments at the tab's index. currentIndex holds
 * the visible tab and must be updated before setTabState, which reads it to set the bottom bar and
 * title bar.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.aliyun.svideo.common.utils.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.LoginActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.managers.AmapManager
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.view.widget.BottomBarItem

/**
 * Two-tab host. Tab 0 is the home fragment and tab 1 the order fragment; fragments are created on
 * first visit and then only hidden or shown; ones restored after a recreation are removed.
 */
class TssMainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the most recently begun transaction. Both changePage and getFragment reassign it, so
     * its value only matters inside the method that just set it.
     */
    private var transaction: FragmentTransaction? = null
    /**
     * -1 means no tab is shown yet, so the first changePage(0) passes the equality guard and hides
     * nothing.
     */
    private var currentIndex = -1
    /**
     * Entry i is the fragment for tab i. Only getFragment adds to this list.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tss_main)
        // After a recreation the fragment manager re-attaches the old fragments while this list
        // starts empty. Removing them synchronously with commitNow keeps stale copies from staying
        // in R.id.content beneath the new ones.
        if (savedInstanceState != null) {
            val restored = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.filterIsInstance<LazyloadFragment>().forEach { restored.remove(it) }
            restored.commitNow()
        }
        initView()
    }

    fun initView() {
        // Shows home first, so currentIndex is 0 before any tab click or back press.
        changePage(0)
        // When the permission is already granted, the location call gets an empty string. After a
        // fresh grant it gets a different literal.
        if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
            AmapManager.getInstance().getLocation("")
        } else {
            XXPermissions.with(this).permission(Permission.ACCESS_COARSE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // all is true only when every requested permission was granted; here only
                        // one is requested. Otherwise a centered toast is shown.
                        if (all) {
                            AmapManager.getInstance().getLocation("AMAP_0K")
                        } else {
                            ToastUtils.showInCenter(this@TssMainActivity, "未获取到定位权限!")
                        }
                    }
                })
        }
    }

    private fun changePage(index: Int) {
        // Tapping the tab that is already visible does nothing.
        if (currentIndex == index) {
            return
        }
        // getFragment commits its own add-and-hide transaction before the one below is begun, so
        // show acts on a fragment that is already queued for adding.
        val fragment: Fragment = getFragment(index)
        transaction = supportFragmentManager.beginTransaction()
        // Example: going from 0 to 1 hides fragments[0] and shows fragments[1]. On the first call
        // currentIndex is -1, so nothing is hidden. commitAllowingStateLoss lets the switch run
        // even after state has been saved.
        transaction!!.apply { if (currentIndex >= 0) hide(fragments[currentIndex]) }.show(fragment)
            .commitAllowingStateLoss()
        currentIndex = index
        setTabState()
    }

    private fun setTabState() {
        findViewById<BottomBarItem>(R.id.tab_home).setStatus(currentIndex == 0)
        findViewById<BottomBarItem>(R.id.tab_order).setStatus(currentIndex == 1)
        // Home shows the image title. The order tab shows the text title and the right button,
        // which opens TssMyDriverActivity.
        when (currentIndex) {
            0 -> {
                findViewById<ImageView>(R.id.iv_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                findViewById<TextView>(R.id.tv_right).visibility = View.GONE
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_title).visibility = View.GONE
                findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            }
        }
    }

    private fun getFragment(index: Int): Fragment {
        // Returns the cached fragment when the index is already in the list. Otherwise index 0
        // builds the home fragment and any other index builds the order fragment.
        if (fragments.isNotEmpty() && index < fragments.size) {
            if (fragments[index] != null) {
                return fragments[index]
            }
        }
        var fragment: LazyloadFragment = if (index == 0) FragmentTssHome() else FragmentTssOrder()
        if (!fragment.isAdded) {
            // The list position must equal the tab index. initView always creates tab 0 first, so
            // the order fragment lands at position 1.
            fragments.add(index, fragment)
            transaction = supportFragmentManager.beginTransaction()
            // The fragment is added hidden so that changePage alone decides what is visible.
            transaction!!.apply { add(R.id.content, fragment, "") }.hide(fragment)
                .commitAllowingStateLoss()
        }
        return fragment
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            R.id.tab_home -> {
                changePage(0)
            }
            R.id.tab_order -> {
                // The order tab needs a login. Without one, LoginActivity opens with extra
                // nexttype=1 and the current tab stays as it is.
                if (BaseUtil.isLogin()) {
                    changePage(1)
                } else {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("nexttype", 1))
                }
            }
            R.id.tv_right -> {
                startActivity(Intent(this, TssMyDriverActivity::class.java))
            }
        }
    }

    override fun onBackPressed() {
        // Back from the order tab returns to home. Only a back press from home finishes the
        // activity.
        if (currentIndex == 0) {
            finish()
        } else {
            changePage(0)
        }
    }
}
