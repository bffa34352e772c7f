package catchup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

typealias JsonMapper = Moshi
typealias JsonValueAdapter<T> = JsonAdapter<T>
typealias JsonKey = Json
typealias JsonSerializable = JsonClass
typealias JsonUtil = Util
