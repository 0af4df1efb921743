package com.baidu.tzeditor.base.model;

/** An error reported to an {@link IBaseView}. */
public class NvsError {
}
