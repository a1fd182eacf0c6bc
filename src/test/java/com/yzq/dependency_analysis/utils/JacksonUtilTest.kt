/*
 * Tests of JacksonUtil's shared mapper: null fields are left out, pretty printing is opt-in per
 * call, customizeMapper changes the mapper for every later call, and unknown JSON properties are
 * ignored on reading.
 */
package com.yzq.dependency_analysis.utils

import com.fasterxml.jackson.databind.SerializationFeature
import com.yzq.dependency_analysis.data.ModuleInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JacksonUtilTest {

    @Test
    fun `writes compact or pretty json without nulls, and customizeMapper changes later calls`() {
        val module = ModuleInfo().apply { identifier = "a:b:1" }
        // ModuleInfo's null fields, such as filePath and files, are absent from the output.
        val compact = """{"identifier":"a:b:1","size":0}"""
        val pretty = "{\n  \"identifier\" : \"a:b:1\",\n  \"size\" : 0\n}"
        assertEquals(compact, JacksonUtil.toJson(module))
        // Line separators are normalized so the check passes on any platform.
        assertEquals(pretty, JacksonUtil.toJson(module, prettyPrinter = true).replace(System.lineSeparator(), "\n"))

        JacksonUtil.customizeMapper { enable(SerializationFeature.INDENT_OUTPUT) }
        try {
            assertEquals(pretty, JacksonUtil.toJson(module).replace(System.lineSeparator(), "\n"))
        } finally {
            // The mapper is shared, so indentation is switched off again in finally; otherwise
            // later compact checks would fail.
            JacksonUtil.customizeMapper { disable(SerializationFeature.INDENT_OUTPUT) }
        }
    }

    @Test
    fun `reads json with a field the class does not declare`() {
        val module = JacksonUtil.fromJson<ModuleInfo>("""{"identifier":"a:b:1","size":3,"extra":true}""")
        assertEquals("a:b:1", module.identifier)
        assertEquals(3, module.size)
    }
}
