/*
 * Returns a new list holding one new UBCLooperRegister on each get() call, typed as a raw List, so
 * callers must cast its elements.
 */
package com.baidu.searchbox.looper.ioc;

import com.baidu.searchbox.ruka.ubc.UBCLooperRegister;

import inject.ArtifactFile;

import java.util.ArrayList;
import java.util.List;

public class ILooperRegister_LooperRuntime_ListProvider implements ArtifactFile {
  @Override
  public Object get() {
    List result = new ArrayList();
    UBCLooperRegister ubcLooperRegister = new UBCLooperRegister();
    result.add(ubcLooperRegister);
    return result;
  }
}
