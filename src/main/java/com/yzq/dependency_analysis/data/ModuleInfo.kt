package com.yzq.dependency_analysis.data

/**
 *
 *
 * <p> module info
 *
 */
class ModuleInfo {
    var identifier: String = ""         // 依赖标识
    var size: Long = 0L                        // 文件大小
    var artifactFileName: String? = null       // Aar或者jar包名称
    var filePath: String? = null                   // Aar或者jar包路径
    var files: List<FileItem>? = null          // 收集文件集合中的所有文件
}
