/*
 * End-to-end tests of DependencyAnalysisTask's output against a throwaway Maven repository. The
 * first test checks what the overview leaves out when detail collection is off. The second checks
 * the per-module file listings and DependencyInfo.json with every option on.
 */
package com.yzq.dependency_analysis.task

import com.yzq.dependency_analysis.captureOut
import com.yzq.dependency_analysis.data.FileItem
import com.yzq.dependency_analysis.example.appProject
import com.yzq.dependency_analysis.example.evaluate
import com.yzq.dependency_analysis.example.runTask
import com.yzq.dependency_analysis.output
import com.yzq.dependency_analysis.publish
import com.yzq.dependency_analysis.report
import com.yzq.dependency_analysis.utils.JacksonUtil
import com.yzq.dependency_analysis.zip
import java.io.File
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DependencyAnalysisTaskTest {

    @Test
    fun `overview skips project and non-archive dependencies, leaves out paths and clears earlier output`(@TempDir dir: File) {
        val repository = File(dir, "repository")
        val jar = publish(repository, "com.example:lib:1.0", "jar", zip("a/A.class" to ByteArray(10)))
        // A module whose only artifact is a zip; the @zip notation requests that extension, and
        // the task drops it because it has no jar or aar.
        publish(repository, "com.example:data:1.0", "zip", zip("data.txt" to ByteArray(10)))
        val app = File(dir, "app")
        val project = appProject(app, listOf("com.example:lib:1.0", "com.example:data:1.0@zip"), repository) {
            // Logging is off by default, so it is turned on for the skip message to reach the
            // captured output.
            logEnable(true)
        }
        // A sibling project dependency resolves with version unspecified and should produce only
        // the skip message.
        val sibling = ProjectBuilder.builder().withName("sibling").withParent(project).build()
        sibling.pluginManager.apply("java-library")
        evaluate(sibling)
        project.dependencies.add("implementation", sibling)
        // A leftover file from an earlier run, which the task must delete before writing.
        val stale = File(output(app), "stale.json").apply { parentFile.mkdirs(); writeText("{}") }

        val log = captureOut { runTask(project, "debugDependencyAnalysis") }

        assertTrue(log.contains("跳过未指定版本的依赖库"), log)
        assertFalse(stale.exists())
        val overview = report(app, "DependencyOverview.json")
        assertEquals(listOf("com.example:lib:1.0"), overview.modules.map { it.identifier })
        assertEquals(1, overview.count)
        assertEquals(jar.length(), overview.totalSize)
        // collectArtifactFilePath is off, so filePath stays null.
        assertNull(overview.modules[0].filePath)
        // With collectFileDetail off, neither DependencyInfo.json nor the modules folder is
        // written.
        assertFalse(File(output(app), "DependencyInfo.json").exists())
        assertFalse(File(output(app), "modules").exists())
    }

    @Test
    fun `detail lists the files of jars and aars and survives an unreadable aar`(@TempDir dir: File) {
        val repository = File(dir, "repository")
        // The directory entry a/ must not appear in the listing.
        val jar = publish(repository, "com.example:lib:1.0", "jar", zip("a/" to ByteArray(0), "a/A.class" to ByteArray(300)))
        publish(
            repository, "com.example:ui:1.0", "aar",
            zip(
                "AndroidManifest.xml" to ByteArray(50),
                "libs/inner.jar" to zip("c/C.class" to ByteArray(7)),
                "classes.jar" to zip("b/B.class" to ByteArray(200)),
            ),
        )
        // An aar whose bytes are not a zip: reading its entries fails, but the module is still
        // counted.
        val broken = publish(repository, "com.example:broken:1.0", "aar", "not an archive".toByteArray())
        val app = File(dir, "app")
        val notations = listOf("com.example:lib:1.0", "com.example:ui:1.0", "com.example:broken:1.0")
        val project = appProject(app, notations, repository) {
            collectFileDetail(true)
            logEnable(true)
            collectArtifactFilePath(true)
        }

        val log = captureOut { runTask(project, "debugDependencyAnalysis") }

        fun files(identifier: String) = JacksonUtil.fromJson<List<FileItem>>(
            File(output(app), "modules/$identifier.json").readText()
        ).map { it.name to it.size }
        val jarFiles = listOf("a/A.class" to 300L)
        // Top-level aar entries come first, then the contents of classes.jar; classes.jar and
        // libs/inner.jar themselves are absent.
        val aarFiles = listOf("AndroidManifest.xml" to 50L, "b/B.class" to 200L)
        assertEquals(jarFiles, files("com.example:lib:1.0"))
        assertEquals(aarFiles, files("com.example:ui:1.0"))
        assertTrue(log.contains("处理 AAR 文件时发生异常: ${broken.name}"), log)

        val info = report(app, "DependencyInfo.json")
        assertEquals(3, info.count)
        // The broken module's size is its file length, taken before the listing failed.
        assertEquals(broken.length(), info.modules[2].size)
        assertEquals(jar.absolutePath, info.modules[0].filePath)
        // Only the first two modules are compared; the broken one ends up with an empty list.
        assertEquals(listOf(jarFiles, aarFiles), info.modules.take(2).map { m -> m.files!!.map { it.name to it.size } })
    }
}
