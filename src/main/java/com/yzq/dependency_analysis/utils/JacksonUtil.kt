/*
 * Keeps one shared Jackson mapper with Kotlin support for writing objects as JSON and reading JSON
 * into reified generic types; customizeMapper alters that same instance, so it should run before
 * later conversions.
 */
package com.yzq.dependency_analysis.utils

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef

object JacksonUtil {


    /**
     * Null properties are left out of output, and unknown properties do not fail reading.
     */
    val jacksonMapper = jacksonObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)

    fun customizeMapper(customizations: ObjectMapper.() -> Unit) {
        jacksonMapper.apply {
            customizations()
        }
    }


    /**
     * 序列化
     */
    fun <T> toJson(src: T, prettyPrinter: Boolean = false): String =
        if (prettyPrinter) jacksonMapper.writerWithDefaultPrettyPrinter().writeValueAsString(src)
        else jacksonMapper.writeValueAsString(src)

    /**
     * 泛型反序列化
     */
    inline fun <reified T> fromJson(jsonStr: String): T {
        // jacksonTypeRef keeps the full generic type, so a List of objects is read as those
        // objects, not maps.
        return jacksonMapper.readValue(jsonStr, jacksonTypeRef())
    }

}
