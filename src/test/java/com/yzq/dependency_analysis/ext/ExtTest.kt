/*
 * Tests for the logging and start-parameter extension functions; both depend on shared state,
 * namely the global Config.logEnable switch and the requested task names.
 */
package com.yzq.dependency_analysis.ext

import com.yzq.dependency_analysis.captureOut
import com.yzq.dependency_analysis.config.Config
import com.yzq.dependency_analysis.ext.AnsiColor.GREEN
import com.yzq.dependency_analysis.ext.AnsiColor.RED
import com.yzq.dependency_analysis.ext.AnsiColor.RESET
import org.gradle.StartParameter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExtTest {

    @Test
    fun `log helpers print only while logging is on, errors and successes in their colour`() {
        fun log() = captureOut {
            "a".printlnNormal()
            "b".printError()
            "c".printSuccess()
        }
        // Logging is switched through the global Config, and it is left on after this test.
        Config.logEnable = false
        assertEquals("", log())
        Config.logEnable = true
        // Each line gets the plugin prefix; errors are wrapped in red and successes in green, each
        // followed by the reset code.
        val expected = "DependencyAnalysisPlugin: a\n${RED}DependencyAnalysisPlugin: b$RESET\n${GREEN}DependencyAnalysisPlugin: c$RESET\n"
        assertEquals(expected, log())
    }

    @Test
    fun `an assemble run and its variant are read from the requested task names`() {
        // Task names map to a pair of (is an assemble run, variant). Plain assemble has an empty
        // variant, flags like --scan are ignored, a project path prefix is dropped, and a run
        // without assemble reports its first task name.
        val cases = mapOf(
            listOf("assemble") to (true to ""),
            listOf("assembleQADebug", "--scan") to (true to "QADebug"),
            listOf(":app:assembleRelease") to (true to "Release"),
            listOf("clean", "build") to (false to "clean"),
        )
        cases.forEach { (tasks, expected) ->
            val parameter = StartParameter().apply { setTaskNames(tasks) }
            assertEquals(expected, parameter.isAssembleCommand() to parameter.getAssembleVariantName(), "$tasks")
        }
    }
}
