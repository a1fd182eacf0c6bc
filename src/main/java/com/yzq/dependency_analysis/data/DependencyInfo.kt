/*
 * Aggregates the results for one piece of matching-pattern text: the entry count and total size,
 * summed over the modules it matched, plus those modules.
 */
package com.yzq.dependency_analysis.data

/**
 *
 *
 * <p>dependency info
 *
 */
class DependencyInfo {
    var origin: String = ""           // 匹配策略文本
    var count: Int = 0               // 依赖数量：计算所有的依赖条目综合
    var totalSize: Long = 0L               // 依赖总大小：计算所有的依赖条目综合
    var modules: MutableList<ModuleInfo> = arrayListOf() // 匹配到此依赖条目的所有module
}
