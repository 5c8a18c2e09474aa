package permission

/**
 * Receives every permission result of BaseActivity. No screen asks for a permission yet, so there is
 * nothing to hand on.
 */
object PermissionHelper {
    fun onPermissionsResult() {}
}
