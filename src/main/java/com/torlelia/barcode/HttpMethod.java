package com.torlelia.barcode;

/**
 * HTTP request methods, limited to GET and POST.
 */
public enum HttpMethod {
    GET, POST
}
