/*
 * Groups a file name, raw bytes and string parameters in public mutable fields.
 */
package com.cytano.youhuobusiness.api.upyun.http;

import java.util.Map;

public class PostData {
    public String          fileName;
    public byte[]          data;
    public Map<String, String> params;
}
