/*
 * An OkHttp request body that encodes a JSON string into bytes once, in the constructor.
 * contentLength and writeTo both read that same array, so the reported length always matches what
 * is written, and the body can be written more than once.
 */
package com.valvirex.vulture.business.appmanager;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public class JsonRequstBody extends RequestBody {

    private MediaType contentType;
    private byte[] data;

    public JsonRequstBody(String json) {
        Charset charset = Util.UTF_8;
        contentType = MediaType.parse("application/json;charset=UTF-8");
        // With this fixed type string, charset() returns UTF-8 and the inner branch is skipped;
        // that branch only applies to a type without a charset parameter.
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = Util.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        data = json.getBytes(charset);
    }

    @Override
    public long contentLength() throws IOException {
        return data.length;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override                                               //RequestBody的子类重写关键方式，
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        bufferedSink.write(data, 0, data.length);           //字节数组：要写入当前输出流的数据。
    }                                                       // 从data的下标为0的位置开始读取内容，总共读取data.length个字节，写入bufferedSink中

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}
