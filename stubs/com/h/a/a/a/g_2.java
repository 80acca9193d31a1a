/*
 * Stand-in for the form POST builder of the obfuscated HTTP helper library (see com.h.a.a.b_2):
 * the params are form fields; with files added the body is multipart/form-data.
 */
package com.h.a.a.a;

import com.h.a.a.f.OkHttpRequest;
import com.h.a.a.f.h_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class g_2 extends OkHttpRequestBuilder<g_2> {

    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final List<String[]> fileNames = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    /** addFile(name, filename, file) */
    public g_2 a(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    /** params(Map) */
    public g_2 a(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** headers(Map) */
    public g_2 b(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public h_2 a() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (int i = 0; i < files.size(); i++) {
                multipart.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1],
                        RequestBody.create(OCTET_STREAM, files.get(i)));
            }
            body = multipart.build();
        }
        return new h_2(new OkHttpRequest(url, tag, headers, body));
    }
}
