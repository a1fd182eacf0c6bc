package com.yzq.dependency_analysis

import com.yzq.dependency_analysis.data.DependencyInfo
import com.yzq.dependency_analysis.example.appProject
import com.yzq.dependency_analysis.example.runTask
import com.yzq.dependency_analysis.utils.JacksonUtil
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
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
            assertEquals(setOf(task), assemble.finalizedBy.getDependencies(assemble))
        }
        runTask(project, "debugDependencyAnalysis")

        val overview = JacksonUtil.fromJson<DependencyInfo>(
            File(app, "build/outputs/dependencyAnalysis/debug/DependencyOverview.json").readText()
        )
        assertEquals("debugRuntimeClasspath", overview.origin)
        assertEquals(listOf("com.example:lib:1.0", "com.example:ui:1.0"), overview.modules.map { it.identifier })
        assertEquals(listOf(jar.name, aar.name), overview.modules.map { it.artifactFileName })
        assertEquals(2, overview.count)
        assertEquals(jar.length() + aar.length(), overview.totalSize)
    }
}
