/*
 * Logging helpers that print only while Config.logEnable is on, with red and green variants, plus
 * helpers that read Gradle's requested task names to detect an assemble run and its variant.
 */
package com.yzq.dependency_analysis.ext

import com.yzq.dependency_analysis.config.Config
import com.yzq.dependency_analysis.ext.AnsiColor.GREEN
import com.yzq.dependency_analysis.ext.AnsiColor.RED
import com.yzq.dependency_analysis.ext.AnsiColor.RESET
import org.gradle.StartParameter
import org.gradle.api.artifacts.ResolvedDependency

/**
 * 一些扩展方法
 */

/**
 * 用来判断是不是 assemble 命令的
 */
private val packageCommand: String = "assemble"


/**
 * 普通消息
 */
fun String.printlnNormal() {
    if (Config.logEnable) {
        println("DependencyAnalysisPlugin: $this")
    }
}

/**
 * 错误消息
 */
fun String.printError() {
    if (Config.logEnable) {
        // RESET closes the red so the next printed line is uncoloured.
        println("${RED}DependencyAnalysisPlugin: $this${RESET}")
    }
}

/**
 * 成功
 */
fun String.printSuccess() {
    if (Config.logEnable) {
        println("${GREEN}DependencyAnalysisPlugin: $this${RESET}")
    }
}

/**
 * 判断当前执行命令是否是 assemble \/assembleDebug \/ assembleRelease
 */
fun StartParameter.isAssembleCommand(): Boolean {
    val command = taskNames.joinToString(separator = " ")
    "当前要执行的 Gradle 命令: $command".printlnNormal()
    // Plain substring check, so ':app:assembleRelease' or 'assembleDebug' both count as assemble.
    return command.contains(packageCommand)
}

/**
 * 获取当前的 AssembleVariantName 不存在就是空字符串
 */
fun StartParameter.getAssembleVariantName(): String {
    //assembleQADebug --scan
    //assembleQALiveDebug
    val command = taskNames.joinToString(separator = " ")
    //assemble 的形式
    val variantName = command.substringAfter(packageCommand).trim().split(" ").first()

    // Example: tasks ['assembleQADebug', '--scan'] join to 'assembleQADebug --scan', the text
    // after 'assemble' is 'QADebug --scan', and its first word 'QADebug' is returned; a bare
    // 'assemble' yields an empty string, while a command without it returns its own first word.
    return variantName.apply {
        "assemble variant name : $this".printlnNormal()
    }
}

/**
 * moduleGroup: ,
 *  moduleName: core-meeting,
 *  moduleVersion: unspecified,
 *  module.id:project :core-meeting
 */

fun ResolvedDependency.toStr(): String {
    // Builds one log line from the dependency's group, name, version and module id.
    return "moduleGroup: $moduleGroup, moduleName: $name, moduleVersion: $moduleVersion,module.id:${module.id}"
}
