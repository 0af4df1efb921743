// Stand-in for the Poly cashier SDK's form fields (com.baidu.poly.http.Forms): name/value pairs.
package com.baidu.poly.http;

public class Forms extends KeyValue<String, String> {
}
