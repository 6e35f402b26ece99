/*
 * Gson adapter that reads any JSON value into a String?: strings as-is, numbers and booleans as
 * their text, null as null, and objects or arrays as compact JSON text. Writing only emits the
 * string value, so a value read from a number or object is written back as a quoted string.
 */
package com.lantavo.spark.dpweb.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 灵活的字符串类型适配器
 * 支持字符串、数字、布尔值、对象、数组等类型自动转换为字符串
 */
class FlexibleStringAdapter : TypeAdapter<String?>() {

    override fun write(out: JsonWriter, value: String?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): String? {
        when (reader.peek()) {
            // 字符串类型：直接返回
            JsonToken.STRING -> return reader.nextString()

            // 数字类型：转换为字符串
            JsonToken.NUMBER -> {
                // On a NUMBER token nextString returns the literal text, so integers keep their
                // exact digits, e.g. 12345678901234567890 is not rounded.
                val numberAsString = reader.nextString()
                // 带小数点的数字经 Double 规范化后再转为字符串
                return if (numberAsString.contains('.')) numberAsString.toDouble().toString() else numberAsString
            }

            // 布尔类型：转换为 "true" 或 "false"
            JsonToken.BOOLEAN -> return reader.nextBoolean().toString()

            // Null 类型：返回 null
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }

            // 对象类型：转换为 JSON 字符串
            JsonToken.BEGIN_OBJECT -> {
                // 读取整个对象并转换为 JSON 字符串
                val jsonElement = JsonParser.parseReader(reader)
                // parseReader consumes the whole nested value and leaves the reader after it; the
                // cast holds because the peeked token opened an object.
                return (jsonElement as JsonObject).toString()
            }

            // 数组类型：转换为 JSON 字符串
            JsonToken.BEGIN_ARRAY -> {
                // 读取整个数组并转换为 JSON 字符串
                val jsonElement = JsonParser.parseReader(reader)
                return (jsonElement as JsonArray).toString()
            }

            else -> {
                // Reached for structural tokens such as NAME or END_DOCUMENT.
                throw JsonParseException("无法处理的 JSON 类型: ${reader.peek()}")
            }
        }
    }
}
