/*
 * Supplies NetRequest with a request object built from the builder's URL, tag, params and headers,
 * then its connect, read and write timeout values.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.h.a.a.b_2;
import com.h.a.a.f.h_2;

public class NetRequestGet extends NetRequest {

	public NetRequestGet(NetBuilder netBuilder) {
		super(netBuilder);
	}

	@Override
	protected h_2 getRequestBuilder() {
		return b_2.d().a(netBuilder.getUrl())
				.a((Object) netBuilder.getTag())
				.a(netBuilder.getParams()).b(netBuilder.headers()).a()
				.c(netBuilder.getConnecttimeout())
				.a(netBuilder.getReadtimeout())
				.b(netBuilder.getWritetimeout());
	}

}
