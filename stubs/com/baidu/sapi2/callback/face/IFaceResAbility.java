// Stand-in for the account SDK's face-resource host hook (com.baidu.sapi2.callback.face.IFaceResAbility).
package com.baidu.sapi2.callback.face;

public interface IFaceResAbility {
    void deletePackageInfo();
}
