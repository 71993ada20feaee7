/*
 * A base screen that builds a single FrameLayout container in code and has the subclass fill it,
 * stopping early when the SDK is not initialized.
 */
package com.seldedex.ma2.view.inner

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.seldedex.ma2.R
import com.seldedex.ma2.view.ktx.ActivityUtils

/**
 * An activity that is one fragment container; subclasses put their fragment in it.
 */
abstract class FragmentContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, which Android requires. On true, no view is set and
        // setupFragment is never called.
        if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return

        val container = FrameLayout(this).apply { id = R.id.fragment_container_activity_container }
        setContentView(container)
        setupFragment(container.id, supportFragmentManager)
    }

    /** Puts this screen's fragment into the container [id]. */
    abstract fun setupFragment(id: Int, fragmentManager: FragmentManager)
}
