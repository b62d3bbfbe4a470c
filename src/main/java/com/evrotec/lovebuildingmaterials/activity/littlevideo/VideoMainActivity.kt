package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import com.evrotec.lovebuildingmaterials.base.BaseActivity

/**
 * @Description 小视频主页，承载 VideoHomeFragment
 * extra "type": the tab shown first (0 小视频, 1 工厂, 2 同城), 0 when absent
 */
class VideoMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoHomeFragment(intent.getIntExtra("type", 0)))
                .commit()
        }
    }
}
