package logging

import android.util.Log
import android.widget.Toast
import com.welberel.vip222.base.MyApplication

class Logger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    companion object {
        val logger = Logger()

        /**
         * Shows msg to the user as a short toast.
         */
        fun show(msg: String) {
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
