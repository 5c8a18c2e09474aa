/*
 * Holds one Gson for turning objects into JSON and back, shared through the companion's instance.
 */
package json

import com.google.gson.Gson
import java.lang.reflect.Type

class JsonHelper {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)

    companion object {
        val instance = JsonHelper()
    }
}
