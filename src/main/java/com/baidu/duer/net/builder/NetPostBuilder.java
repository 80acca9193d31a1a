/*
 * Adds what a POST body needs to the request settings: a list of file paths for a multipart form,
 * or a string content with its media type. setContent stores content and mediaType together, so
 * they are always set as a pair.
 */
package com.baidu.duer.net.builder;

import java.util.List;

import okhttp3.MediaType;

/**
 * Describes one POST: with {@link com.baidu.duer.net.config.ParamType#string} the content is
 * the body (params go into the query); otherwise a form of the params, with the files (as
 * "mFile") when there are any. Its params must be set, if empty.
 */
public class NetPostBuilder extends NetBuilder {

    private List<String> filePathList;
    private String content;
    private MediaType mediaType;

    public List<String> getFilePathList() {
        return filePathList;
    }

    public NetPostBuilder setFilePathList(List<String> filePathList) {
        // The list is stored as given, not copied.
        this.filePathList = filePathList;
        return this;
    }

    public String content() {
        return content;
    }

    public MediaType mediaType() {
        return mediaType;
    }

    /** The string body and its type. */
    public NetPostBuilder setContent(String content, MediaType mediaType) {
        this.content = content;
        this.mediaType = mediaType;
        return this;
    }
}
