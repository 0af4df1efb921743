/*
 * Gives the OTLP exporter a component loader that returns the OkHttp sender provider for HTTP
 * sender lookups and passes every other lookup to another loader.
 */
package com.baidu.dumate.otel

import io.opentelemetry.common.ComponentLoader
import io.opentelemetry.exporter.internal.http.HttpSenderProvider
import io.opentelemetry.exporter.sender.okhttp.internal.OkHttpHttpSenderProvider

/**
 * 包装 `ComponentLoader.forClassLoader()`：加载 HttpSenderProvider 时固定返回
 * OkHttpHttpSenderProvider，其余请求委托给原 loader。
 */
internal class DelegatingComponentLoader(private val delegate: ComponentLoader) : ComponentLoader {

  @Suppress("UNCHECKED_CAST")
  override fun <T> load(spiClass: Class<T>): Iterable<T> {
    // The test is exact class equality, so any other service type goes to the delegate.
    return if (spiClass == HttpSenderProvider::class.java) {
      listOf(OkHttpHttpSenderProvider() as T)
    } else {
      delegate.load(spiClass)
    }
  }

  companion object {
    fun defaultLoader(): ComponentLoader {
      // The delegate searches the class loader that loaded HttpSenderProvider.
      return DelegatingComponentLoader(
          ComponentLoader.forClassLoader(HttpSenderProvider::class.java.classLoader)
      )
    }
  }
}
