// Stand-in for the Poly cashier SDK's inline-panel interface (com.baidu.poly.widget.inner.IPolyPayInnerView), written
// from the methods PolyPayInnerView overrides.
package com.baidu.poly.widget.inner;

import android.os.Bundle;

import com.baidu.poly.util.param.PolyParam;

public interface IPolyPayInnerView {
    void startLoad(PolyParam polyParam, PolyPayInnerViewLoadResult result);

    void refreshLoad(PolyParam polyParam, PolyPayInnerViewRefreshResult result);

    void registerActionListener(PolyPayInnerViewActionCallback callback);

    void onDestroy();

    Bundle getInlinePayParams();
}
