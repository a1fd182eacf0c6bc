/*
 * Holds process-wide mutable settings; the plugin overwrites every field here from the build
 * script extension, so these defaults only hold until then.
 */
package com.yzq.dependency_analysis.config

object Config {
    var enable = true //是否启用插件
    var collectArtifactFilePath = false // 收集依赖原包路径
    var collectFileDetail = true //是否收集文件集合详情
    var logEnable = true // 日志打印开关

    fun printInfo() {
        println("Config(enable=$enable, collectFileDetail=$collectFileDetail,  logEnable=$logEnable)")
    }
}
