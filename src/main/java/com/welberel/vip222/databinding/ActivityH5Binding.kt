/*
 * Binds the activity_h5 layout for a screen: inflate builds the view tree and looks up the web
 * view, progress seek bar and loading image by id. The binding keeps these views beside the root.
 * The !! checks make a layout that lacks one of these ids fail at once inside inflate.
 */
package com.welberel.vip222.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import androidx.viewbinding.ViewBinding
import com.welberel.vip222.R

/**
 * View binding of layout activity_h5.
 */
class ActivityH5Binding private constructor(
    private val rootView: View,
    val wvH5: WebView,
    val sbSeek: SeekBar,
    val ivLoading: ImageView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityH5Binding {
            // The parent is null and attachToRoot is false, so the root comes back detached and
            // the caller sets it as content.
            val root = inflater.inflate(R.layout.activity_h5, null, false)
            return ActivityH5Binding(
                root,
                root.findViewById<WebView>(R.id.wv_h5)!!,
                root.findViewById<SeekBar>(R.id.sb_seek)!!,
                root.findViewById<ImageView>(R.id.iv_loading)!!
            )
        }
    }
}
