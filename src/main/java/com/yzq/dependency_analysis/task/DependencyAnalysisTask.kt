/*
 * Gradle task that lists the jar and aar artifacts on one variant's runtime classpath and writes
 * them as JSON under build/outputs/dependencyAnalysis/<variant>/. The task action resolves the
 * configuration leniently and turns each versioned module that has a jar or aar artifact into a
 * ModuleInfo inside a single DependencyInfo. It then wipes the output folder and writes
 * DependencyOverview.json. When Config.collectFileDetail is on, each archive's entries are
 * gathered into componentArtifactMap during collection, written per module under modules/,
 * attached to the modules, and written again as DependencyInfo.json. Failures are logged rather
 * than rethrown.
 */
package com.yzq.dependency_analysis.task

import com.yzq.dependency_analysis.config.Config
import com.yzq.dependency_analysis.data.DependencyInfo
import com.yzq.dependency_analysis.data.FileItem
import com.yzq.dependency_analysis.data.ModuleInfo
import com.yzq.dependency_analysis.ext.printError
import com.yzq.dependency_analysis.ext.printSuccess
import com.yzq.dependency_analysis.ext.printlnNormal
import com.yzq.dependency_analysis.ext.toStr
import com.yzq.dependency_analysis.utils.JacksonUtil
import java.io.File
import java.util.jar.JarFile
import java.util.zip.ZipFile
import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ResolvedDependency
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

open class DependencyAnalysisTask: DefaultTask() {
    /**
     * Rebuilt at the start of every enabled run; both JSON files serialize this one object.
     */
    private lateinit var dependencyInfo: DependencyInfo

    /**
     * Ends with a separator, so file names are appended directly; for variant debug the overview
     * goes to <buildDir>/outputs/dependencyAnalysis/debug/DependencyOverview.json.
     */
    private var outputDirPath: String = ""

    @Input
    val variantName: Property<String> = project.objects.property(String::class.java)

    /**
     * Entry listings keyed by module identifier; filled only when Config.collectFileDetail is on,
     * and read back by saveDetailInfo.
     */
    private val componentArtifactMap = mutableMapOf<String, MutableList<FileItem>>()

    @TaskAction
    fun collectDependencies() {
        try {
            // When disabled, nothing is resolved and the output folder is not touched.
            if (!Config.enable) return
            dependencyInfo = DependencyInfo()
            outputDirPath = project.buildDir.toString() + "/outputs/dependencyAnalysis/${variantName.get()}/"
            "outputDirPath: $outputDirPath".printlnNormal()
            // For variant debug this is debugRuntimeClasspath, which is also recorded as the
            // report's origin.
            val configurationName = variantName.get() + "RuntimeClasspath"
            val configuration = project.configurations.getByName(configurationName)
            "开始收集 ${configuration.name} 依赖信息".printlnNormal()
            dependencyInfo.origin = configuration.name
            collectDependencyInfo(configuration)
        } catch (e: Throwable) {
            "收集依赖信息异常: ${e.message}".printError()
        }
    }

    private fun collectDependencyInfo(configuration: Configuration) {
        // The lenient view hands back what did resolve instead of throwing on failures, and
        // allModuleDependencies includes transitive modules as well as declared ones.
        val resolvedDependencies = configuration.resolvedConfiguration.lenientConfiguration.allModuleDependencies
        resolvedDependencies.forEach {
            it.toStr().printlnNormal()
            // Project dependencies, such as a sibling module, resolve with version unspecified and
            // are left out of the report.
            if (it.moduleVersion == "unspecified") {
                "跳过未指定版本的依赖库:$it".printError()
            } else {
                collectDependencyModule(it)
            }

        }
        // Runs after collection and before any write, so files from an earlier run never mix with
        // this run's output; collection itself writes only to the system temp folder.
        clearFileCache()
        // Written before saveDetailInfo attaches the file lists, so the overview carries no files
        // field.
        saveJsonToFile("DependencyOverview.json")
        if (Config.collectFileDetail) {
            saveDetailInfo()
        }
    }

    private fun clearFileCache() {
        val dir = File(outputDirPath)
        if (dir.exists()) {
            dir.deleteRecursively() // 递归删除所有文件和目录
            "清除历史数据".printlnNormal()
        }
    }

    private fun saveDetailInfo() {
        if (componentArtifactMap.size > 0) {
            componentArtifactMap.forEach {
                // Each module gets modules/<identifier>.json, e.g.
                // modules/com.example:lib:1.0.json; a module whose archive could not be read still
                // gets its empty list.
                val resultFile = File(outputDirPath + "modules" + File.separator + "${it.key}.json")
                if (!resultFile.exists()) resultFile.parentFile.mkdirs()
                val jsonString = JacksonUtil.toJson(it.value)
                resultFile.writeText(jsonString)
                // Attaching the list to the matching ModuleInfo is what makes DependencyInfo.json
                // differ from the overview.
                dependencyInfo.modules.find { m ->
                    m.identifier == it.key
                }?.let { m ->
                    m.files = it.value
                }
            }
            ("依赖库明细生成完成:" + outputDirPath + "modules" + File.separator).printSuccess()
        }
        // Written even when no module has details, so this file exists whenever detail collection
        // is on.
        saveJsonToFile("DependencyInfo.json")
    }

    private fun saveJsonToFile(fileName: String) {
        val resultFile = File(outputDirPath + fileName)
        // Recreates the output folder that clearFileCache removed.
        if (!resultFile.exists()) resultFile.parentFile.mkdirs()
        val jsonString = JacksonUtil.toJson(dependencyInfo)
        resultFile.writeText(jsonString)
        "$fileName 生成完成：${resultFile.absolutePath}".printSuccess()
    }

    private fun collectDependencyModule(moduleDependency: ResolvedDependency) {
        try {
            val moduleInfo = ModuleInfo()
            // The module id, e.g. com.example:lib:1.0, is the key shared by the report,
            // componentArtifactMap and the modules/ file names.
            moduleInfo.identifier = moduleDependency.module.id.toString()
            val hasMatchArtifact = collectModuleArtifactInfo(moduleDependency, moduleInfo)
            // Only modules with a jar or aar artifact are listed; count and totalSize are
            // recomputed after every add, so they match the list.
            if (hasMatchArtifact) {
                dependencyInfo.modules.add(moduleInfo)
                dependencyInfo.count = dependencyInfo.modules.size
                dependencyInfo.totalSize = dependencyInfo.modules.sumOf { it.size }
            }
        } catch (e: Throwable) {
            "收集依赖库概览信息异常: ${e.message}".printError()
        }
    }

    private fun collectModuleArtifactInfo(
        moduleDependency: ResolvedDependency,
        moduleInfo: ModuleInfo
    ): Boolean {
        try {
            if (moduleDependency.moduleArtifacts.size > 0) {
                // Artifacts sharing a name are reduced to the first one, and first then picks the
                // first jar or aar. If there is none, first throws, the catch logs it and the
                // module is dropped, as happens for a zip-only dependency.
                val distinctArtifacts = moduleDependency.moduleArtifacts.distinctBy { it.name }
                distinctArtifacts.first { it.extension == "jar" || it.extension == "aar" }.let {
                    moduleInfo.artifactFileName = it.file.name
                    // The size is the archive's length on disk, not the sum of its uncompressed
                    // entries.
                    moduleInfo.size = moduleInfo.size + it.file.length()
                    if (Config.collectFileDetail) {
                        // Errors while listing entries are caught further down, so an unreadable
                        // archive is still counted with its size.
                        collectModuleArtifactFilesInfo(moduleInfo.identifier, it.file)
                    }
                    if (Config.collectArtifactFilePath) {
                        moduleInfo.filePath = it.file.absolutePath
                    }
                    return true
                }
            }
        } catch (e: Throwable) {
            "收集依赖库下的一级文件信息异常: ${e.message}".printError()
        }
        return false
    }

    private fun collectModuleArtifactFilesInfo(identifier: String, file: File) {
        try {
            "$identifier 依赖库下的文件：${file.absolutePath}".printlnNormal()
            // Checks the file name rather than the artifact extension, so a file without these
            // suffixes gets no listing and no modules/ file.
            if (!file.name.endsWith(".jar") && !file.name.endsWith(".aar")) {
                return
            }
            // getOrPut creates the list before reading, so an archive that fails to open leaves an
            // empty entry.
            val fileItems = componentArtifactMap.getOrPut(identifier) { mutableListOf() }
            processFileEntries(file, fileItems)
        } catch (e: Throwable) {
            "收集依赖库下的文件信息异常: ${e.message}".printError()
        }
    }

    private fun processFileEntries(file: File, fileItems: MutableList<FileItem>) {
        try {
            when (file.extension) {
                "jar" -> processJarFile(file, fileItems)
                "aar" -> processAarFile(file, fileItems)
                else -> "不支持的文件类型".printError()
            }
        } catch (e: Throwable) {
            "收集依赖文件明细异常,${file.name}: ${e.message}".printError()
        }
    }

    private fun processJarFile(
        jarFile: File,
        fileItems: MutableList<FileItem>
    ) {
        JarFile(jarFile).use { jar ->
            jar.entries().asSequence().forEach { entry ->
                if (!entry.isDirectory && !entry.name.endsWith(".jar")) {
                    val fileItem =
                        FileItem().apply {
                            name = entry.realName
                            size = entry.size // 因为对于ZipEntry，size表示未压缩的大小
                        }
                    fileItems.add(fileItem)
                }
            }
        }
    }

    private fun processAarFile(
        aarFile: File,
        fileItems: MutableList<FileItem>
    ) {
        // A non-zip aar makes the first processJarFile call throw; the error is logged here, and
        // any entries already added stay in the list.
        try {
            // An aar is a zip, so its top-level entries are listed first; classes.jar itself is
            // skipped there by the .jar rule.
            processJarFile(aarFile, fileItems)
            ZipFile(aarFile).use { zip ->
                val entry = zip.getEntry("classes.jar")
                if (entry != null) {
                    zip.getInputStream(entry).use { input ->
                        // 将 classes.jar 解压到临时文件后再按 jar 处理
                        val tempFile = File.createTempFile("classesTemp", ".jar")
                        try {
                            // The copy is closed before processJarFile opens it, and the finally
                            // deletes it even if listing fails.
                            tempFile.outputStream().use(input::copyTo)
                            processJarFile(tempFile, fileItems)
                        } finally {
                            tempFile.delete()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            "处理 AAR 文件时发生异常: ${aarFile.name}. 异常信息: ${e.localizedMessage}".printError()
        }
    }

}
