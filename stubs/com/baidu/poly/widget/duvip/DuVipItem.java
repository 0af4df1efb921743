// Stand-in for the Poly cashier SDK's membership-offer entry (com.baidu.poly.widget.duvip.DuVipItem): the fields the
// cashier views read and set.
package com.baidu.poly.widget.duvip;

import java.util.List;

public class DuVipItem {
    public String title;
    public String price;
    public String priceUnit;
    public String assistTitle;
    public List<AssistItem> assistItems;
    public int selected;
    public int isOpened;
    public TipInfo tipInfo;

    public static class AssistItem {
        public String text;
        public String image;
    }

    public static class TipInfo {
        public String message;
    }
}
