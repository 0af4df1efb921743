// Stand-in for the Poly cashier SDK's host-ability interface (com.baidu.poly.runtime.i.IPolyAppAbility), written from
// the methods the app's implementations override.
package com.baidu.poly.runtime.i;

public interface IPolyAppAbility {
    String getBduss();

    String getCuid();

    BdtlsAbility getBdtlsAbility();

    IPolyExternalAbility getPolyExternalAbility();

    String getSofireZid(int index);
}
