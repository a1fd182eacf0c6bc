/*
 * Tests that build an in-process Android app project and check how the plugin wires its tasks,
 * refuses library modules and copies its settings into the global Config. Dependencies come from a
 * temporary Maven repository made by the fixtures.
 */
package com.yzq.dependency_analysis

import com.yzq.dependency_analysis.config.Config
import com.yzq.dependency_analysis.example.appProject
import com.yzq.dependency_analysis.example.runTask
import java.io.File
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class DependencyAnalysisPluginTest {

    @Test
    fun `each variant's analysis runs after assemble and reports its runtime dependencies`(@TempDir dir: File) {
        val repository = File(dir, "repository")
        val jar = publish(repository, "com.example:lib:1.0", "jar", zip("a/A.class" to ByteArray(300)))
        val aar = publish(
            repository, "com.example:ui:1.0", "aar",
            zip("AndroidManifest.xml" to ByteArray(50), "classes.jar" to zip("b/B.class" to ByteArray(200))),
        )
        val app = File(dir, "app")
        val project = appProject(app, listOf("com.example:lib:1.0", "com.example:ui:1.0"), repository)

        listOf("Debug", "Release").forEach { variant ->
            val task = project.tasks.getByName("${variant.lowercase()}DependencyAnalysis")
            assertEquals("dependencyAnalysis", task.group)
            val assemble = project.tasks.getByName("assemble$variant")
            // Each assembleX must be finalized by exactly its own analysis task and by nothing
            // else.
            assertEquals(setOf(task), assemble.finalizedBy.getDependencies(assemble))
        }
        // Actions are run directly and only for debug, so only the debug output folder is checked.
        runTask(project, "debugDependencyAnalysis")

        val overview = report(app, "DependencyOverview.json")
        assertEquals("debugRuntimeClasspath", overview.origin)
        assertEquals(listOf("com.example:lib:1.0", "com.example:ui:1.0"), overview.modules.map { it.identifier })
        assertEquals(listOf(jar.name, aar.name), overview.modules.map { it.artifactFileName })
        assertEquals(2, overview.count)
        // totalSize sums the archive file lengths, so it is compared with the files' lengths
        // rather than with the 300, 200 and 50 byte entry sizes.
        assertEquals(jar.length() + aar.length(), overview.totalSize)
    }

    @Test
    fun `library modules are refused`(@TempDir dir: File) {
        val project = ProjectBuilder.builder().withProjectDir(dir).build()
        project.pluginManager.apply("com.android.library")
        val error = assertThrows<Exception> { project.pluginManager.apply("com.yzq.dependency-analysis") }
        // Gradle wraps an exception thrown while applying a plugin, so the message is read from
        // the cause.
        assertEquals("DependencyAnalysisPlugin 只能在App模块依赖，不能在Library模块依赖", error.cause?.message)
    }

    @Test
    fun `settings reach Config on evaluation, and a disabled analysis writes nothing`(@TempDir dir: File) {
        // Config is a shared object, so its fields are read after each evaluation rather than
        // taken over from earlier tests.
        fun config() = listOf(Config.enable, Config.collectFileDetail, Config.logEnable, Config.collectArtifactFilePath)
        Config.enable = false
        Config.collectArtifactFilePath = true
        appProject(File(dir, "defaults"), listOf())
        // Values set on Config before evaluation are overwritten by the extension's defaults,
        // giving true, false, false, false.
        assertEquals(listOf(true, false, false, false), config())

        val app = File(dir, "app")
        val project = appProject(app, listOf()) {
            enable(false)
            collectFileDetail(true)
            logEnable(true)
            collectArtifactFilePath(true)
        }
        assertEquals(listOf(false, true, true, true), config())
        runTask(project, "debugDependencyAnalysis")
        // A disabled task returns before computing the output path, so not even the parent folder
        // is created.
        assertFalse(File(app, "build/outputs/dependencyAnalysis").exists())
    }
}
