/*
 * Applies a Gradle plugin that only Android application modules may use, and adds a dependency
 * analysis task for each build variant. Applying it to a library module throws at once. After the
 * project is evaluated, the user's extension settings are copied into the shared Config object
 * before any task is registered. Each variant then gets its own analysis task, and that task is
 * attached as a finalizer of the variant's assemble task.
 */
package com.yzq.dependency_analysis

import com.android.build.gradle.AppExtension
import com.yzq.dependency_analysis.config.Config
import com.yzq.dependency_analysis.config.DependencyAnalysisExtension
import com.yzq.dependency_analysis.task.DependencyAnalysisTask
import org.gradle.api.Plugin
import org.gradle.api.Project

class DependencyAnalysisPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val isLibrary = project.plugins.hasPlugin("com.android.library")
        if (isLibrary) {
            throw RuntimeException("DependencyAnalysisPlugin 只能在App模块依赖，不能在Library模块依赖")
        }

        // 通过插件扩展，对外提供开关
        project.extensions.create(EXTENSION_NAME, DependencyAnalysisExtension::class.java)
        // Extension values written in the build script can only be read after evaluation, so
        // config copying and task registration are deferred to this point.
        project.afterEvaluate {
            initConfig(project)
            val extension = project.extensions.getByName("android") as AppExtension
            // all also runs the action for variants added later, not only the ones that exist now.
            extension.applicationVariants.all {
                // For a variant named debug, this registers a task named debugDependencyAnalysis.
                project.tasks.register("${it.name}DependencyAnalysis", DependencyAnalysisTask::class.java) { task ->
                    task.group = taskGroup
                    task.variantName.set(it.name)
                }.also { task ->
                    // 在 assemble 完成后执行分析任务
                    it.assembleProvider.get().also {
                        // A finalizer runs after assemble whenever assemble is in the task graph,
                        // so running assemble alone also triggers the analysis.
                        it.finalizedBy(task)
                    }
                }
            }
        }
    }

    private fun initConfig(project: Project) {
        val extension =
            project.extensions.getByName(EXTENSION_NAME) as DependencyAnalysisExtension
        Config.enable = extension.enable
        Config.collectFileDetail = extension.collectFileDetail
        Config.logEnable = extension.logEnable
        Config.collectArtifactFilePath = extension.collectArtifactFilePath
        Config.printInfo()
    }

    companion object {
        const val TAG = "DependencyAnalysisPlugin"
        private val EXTENSION_NAME = "dependencyAnalysis"
        private const val taskGroup = "dependencyAnalysis"
    }
}
