// Stand-in for the Poly cashier SDK's request headers (com.baidu.poly.http.Headers): name/value pairs.
package com.baidu.poly.http;

public class Headers extends KeyValue<String, String> {
}
