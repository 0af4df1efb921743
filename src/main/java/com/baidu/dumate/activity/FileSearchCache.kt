/*
 * Wraps ArtifactListRequest with paging state held in one lazily created shared instance. The
 * reset calls load with no cursor. getNextPage compares its query to the stored one and continues
 * from the saved cursor only when they match. Query and cursor change only after a successful
 * request, so a failure keeps the previous position. Errors come back inside LoadResult, except
 * coroutine cancellation, which is rethrown.
 */
package com.baidu.dumate.activity

import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.ArtifactListRequest
import java.util.concurrent.CancellationException

/**
 * 文件库列表的分页状态：记住当前查询（关键词、类型、收藏、排序）与下一页游标，
 * reset* 从第一页开始，[getNextPage] 沿用游标；查询变了则从第一页重新开始。
 */
class FileSearchCache private constructor(
    private val request: ArtifactListRequest = ArtifactListRequest(),
) {

    /** 一页结果；nextCursor 为 null 表示没有下一页。 */
    data class Page(
        val data: List<PersonalArtifactBean>?,
        val nextCursor: String?,
        val hasMore: Boolean,
    )

    /** 请求结果：失败时 data 为 null。 */
    class LoadResult(private val page: Page?, val error: Throwable? = null) {
        fun getDataOrNull(): Page? = page
    }

    private data class Query(
        val keyword: String?,
        val fileType: String?,
        val favoriteOnly: Boolean,
        val sortBy: String,
    )

    /**
     * Null until the first successful load, so a first getNextPage always differs from it and
     * starts at page one.
     */
    private var query: Query? = null
    /**
     * Cursor for the page after the last one loaded; null once the last page has been reached.
     */
    private var cursor: String? = null

    /**
     * Lists without a keyword; a null isFavorite counts as false.
     */
    suspend fun resetAndLoadAll(
        fileType: String?,
        isFavorite: Boolean?,
        orderByDownloadAt: Boolean,
        orderBySessionAt: Boolean,
    ): LoadResult = load(Query(null, fileType, isFavorite == true, sortBy(orderByDownloadAt, orderBySessionAt)), reset = true)

    suspend fun resetAndSearch(
        searchKeyword: String,
        typeFilter: String?,
        favoriteOnly: Boolean,
        orderByDownloadAt: Boolean,
        orderBySessionAt: Boolean,
    ): LoadResult = load(Query(searchKeyword, typeFilter, favoriteOnly, sortBy(orderByDownloadAt, orderBySessionAt)), reset = true)

    suspend fun getNextPage(
        searchKeyword: String?,
        typeFilter: String?,
        favoriteOnly: Boolean,
        orderByDownloadAt: Boolean,
        orderBySessionAt: Boolean,
    ): LoadResult {
        val next = Query(searchKeyword, typeFilter, favoriteOnly, sortBy(orderByDownloadAt, orderBySessionAt))
        // A changed query has no next page of its own yet, so it starts from the first page.
        return load(next, reset = next != query)
    }

    private suspend fun load(next: Query, reset: Boolean): LoadResult {
        val pageCursor = if (reset) null else cursor
        return try {
            val response = request.listArtifacts(
                sortBy = next.sortBy,
                favoriteOnly = next.favoriteOnly,
                keyword = next.keyword,
                fileType = next.fileType,
                cursor = pageCursor,
            )
            // Stored only after the request succeeds, so a failed reset keeps the old query and
            // cursor.
            query = next
            cursor = response.nextCursor
            LoadResult(Page(response.items, response.nextCursor, response.nextCursor != null))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadResult(null, e)
        }
    }

    /**
     * Download order wins when both flags are set, and (false, true) gives session. With neither
     * flag set, results are sorted by size.
     */
    private fun sortBy(orderByDownloadAt: Boolean, orderBySessionAt: Boolean): String =
        if (orderByDownloadAt) "time" else if (orderBySessionAt) "session" else "size"

    companion object {
        /**
         * All callers share this single instance and therefore one query and one cursor.
         */
        val instance: FileSearchCache by lazy { FileSearchCache() }
    }
}
