/*
 * Build-script configuration block whose values the plugin copies into Config after evaluation, so
 * its defaults win over Config's, such as collectFileDetail being false. Each method lets the
 * script write an option call-style, for example enable(false), as well as by assignment.
 */
package com.yzq.dependency_analysis.config

open class DependencyAnalysisExtension(
    var enable: Boolean = true,
    var collectFileDetail: Boolean = false,
    var logEnable: Boolean = false,
    var collectArtifactFilePath: Boolean = false,
) {

    fun enable(enable: Boolean) {
        this.enable = enable
    }

    fun collectFileDetail(collectFileDetail: Boolean) {
        this.collectFileDetail = collectFileDetail
    }

    fun logEnable(logEnable: Boolean) {
        this.logEnable = logEnable
    }

    fun collectArtifactFilePath(collectArtifactFilePath: Boolean) {
        this.collectArtifactFilePath = collectArtifactFilePath
    }

}
