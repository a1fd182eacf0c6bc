/*
 * The example start: does Gradle's part for an Android app module's build script and an
 * `assembleDebug` run, in-process with Gradle's ProjectBuilder and the real Android Gradle Plugin.
 * Arguments: <app project dir> <group:name:version>...
 */
package com.yzq.dependency_analysis.example

import com.android.build.gradle.AppExtension
import com.yzq.dependency_analysis.config.DependencyAnalysisExtension
import java.io.File
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

fun main(args: Array<String>) {
    val project = appProject(File(args[0]).absoluteFile, args.drop(1)) {
        collectFileDetail(true)
        logEnable(true)
        collectArtifactFilePath(true)
    }
    val assemble = project.tasks.getByName("assembleDebug")
    println("assembleDebug is finalized by: " + assemble.finalizedBy.getDependencies(assemble).map { it.name })
    runTask(project, "debugDependencyAnalysis")
    // Gradle's threads would keep the JVM alive after main returns.
    exitProcess(0)
}

/** An app module with the Android plugin and this plugin applied, its dependencies added, evaluated. */
fun appProject(
    dir: File,
    notations: List<String>,
    repository: File? = null,
    settings: DependencyAnalysisExtension.() -> Unit = {},
): Project {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    if (repository != null) {
        project.repositories.maven { it.url = repository.toURI() }
    } else {
        project.repositories.mavenLocal()
        project.repositories.mavenCentral()
    }
    project.pluginManager.apply("com.android.application")
    (project.extensions.getByName("android") as AppExtension).apply {
        compileSdkVersion(34)
        namespace = "com.example.app"
    }
    project.pluginManager.apply("com.yzq.dependency-analysis")
    project.extensions.getByType(DependencyAnalysisExtension::class.java).settings()
    notations.forEach { project.dependencies.add("implementation", it) }
    evaluate(project)
    return project
}

/** Completes the evaluation as Gradle does: ProjectBuilder's evaluate() needs a Gradle distribution. */
fun evaluate(project: Project) {
    val internal = project as ProjectInternal
    val state = internal.state
    state.toBeforeEvaluate()
    state.toEvaluate()
    state.toAfterEvaluate()
    internal.projectEvaluationBroadcaster.afterEvaluate(internal, state)
    state.configured()
}

fun runTask(project: Project, name: String) {
    val task = project.tasks.getByName(name)
    task.actions.forEach { it.execute(task) }
}
