package reflection

import java.lang.reflect.ParameterizedType

object TypeUtils {
    /**
     * The class given as type argument index to cls's generic superclass, or null where there is none.
     */
    fun getGenericClass(cls: Class<*>, index: Int): Class<*>? {
        val type = cls.genericSuperclass as? ParameterizedType ?: return null
        return type.actualTypeArguments.getOrNull(index) as? Class<*>
    }
}
