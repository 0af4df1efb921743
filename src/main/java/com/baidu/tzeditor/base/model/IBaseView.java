package com.baidu.tzeditor.base.model;

/** A view that shows an editing operation's progress dialog and its errors. */
public interface IBaseView {

    void onError(NvsError nvsError);

    void onShowDialog();

    void onDismissDialog();
}
