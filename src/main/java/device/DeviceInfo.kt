package device

import android.content.Context
import com.welberel.vip222.base.MyApplication
import java.util.UUID

object DeviceInfo {
    /**
     * This installation's UUID: made on first use and kept in the app's preferences.
     */
    val uuid: String
        get() {
            val preferences = MyApplication.getInstance()!!.getSharedPreferences("device_info", Context.MODE_PRIVATE)
            return preferences.getString("uuid", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("uuid", it).apply() }
        }
}
