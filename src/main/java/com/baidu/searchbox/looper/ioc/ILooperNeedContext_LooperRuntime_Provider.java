/*
 * Supplies a new LooperNeedContextImpl on each get() call, returned as a plain Object.
 */
package com.baidu.searchbox.looper.ioc;

import com.baidu.searchbox.rukademo.LooperNeedContextImpl;

import inject.ArtifactFile;

public class ILooperNeedContext_LooperRuntime_Provider implements ArtifactFile {
  @Override
  public Object get() {
    return new LooperNeedContextImpl();
  }
}
