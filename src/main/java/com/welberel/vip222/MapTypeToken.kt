/*
 * Gives Gson the erased Map<String?, Any?> type for parsing JSON objects.
 */
package com.welberel.vip222

import com.google.gson.reflect.TypeToken

class MapTypeToken : TypeToken<Map<String?, Any?>>()
