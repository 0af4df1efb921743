// Stand-in for the Poly cashier SDK's ability entry (com.baidu.poly.model.AbilityItem), held by AbilityHolder.
package com.baidu.poly.model;

import java.io.Serializable;

public class AbilityItem implements Serializable {
}
