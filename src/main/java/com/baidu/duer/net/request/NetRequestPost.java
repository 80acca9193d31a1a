/*
 * Supplies NetRequest with a request object built from a NetPostBuilder, choosing the chain by
 * paramType. ParamType.string sends the builder's content with its mediaType; every other type
 * sends params along with any files listed in the builder. Both chains apply the builder's
 * connect, read and write timeout values.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.config.ParamType;
import com.h.a.a.a.g_2;
import com.h.a.a.b_2;
import com.h.a.a.f.h_2;

import java.io.File;

public class NetRequestPost extends NetRequest {
	public NetRequestPost(NetBuilder netBuilder) {
		super(netBuilder);
	}
	@Override
	protected h_2 getRequestBuilder() {
		// The cast requires netBuilder to be a NetPostBuilder; any other builder throws
		// ClassCastException here.
		NetPostBuilder netPostBuilder = (NetPostBuilder) this.netBuilder;
		ParamType paramType = netBuilder.paramType();
		h_2 builder = null;
		// build a post request.
		if (ParamType.string.equals(paramType)) {
			builder = b_2.e().a(netPostBuilder.getUrl())
					.a((Object) netPostBuilder.getTag())
					.b(netPostBuilder.getParams())
					.a(netPostBuilder.headers())
					.c(netPostBuilder.content())
					.b(netPostBuilder.mediaType()).a()
					.c(netBuilder.getConnecttimeout())
					.a(netBuilder.getReadtimeout())
					.b(netBuilder.getWritetimeout());
		} else {// may carry multiple files.
			g_2 postFileBuilder = b_2.g();
			// A null or empty list adds no files. Paths that don't exist are skipped silently, and
			// each existing file is added under the same field name "mFile" with its own file
			// name.
			if (netPostBuilder.getFilePathList() != null
					&& netPostBuilder.getFilePathList().size() > 0) {
				for (String filepath : netPostBuilder.getFilePathList()) {
					File file = new File(filepath);
					if (file.exists()) {
						postFileBuilder.a("mFile", file.getName(),
								file);
					}
				}
			}
			builder = postFileBuilder.a(netPostBuilder.getUrl())
					.a((Object) netPostBuilder.getTag())
					.a(netPostBuilder.getParams())
					.b(netPostBuilder.headers()).a()
					.c(netBuilder.getConnecttimeout())
					.a(netBuilder.getReadtimeout())
					.b(netBuilder.getWritetimeout());
		}
		return builder;
	}

}
