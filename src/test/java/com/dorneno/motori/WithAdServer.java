package com.dorneno.motori;

import ir.tapsell.adserver.AdServer;

import org.junit.rules.ExternalResource;

import java.io.File;

/** Runs the ad-server stand-in, with its shipped data, for each test. */
public class WithAdServer extends ExternalResource {
	public AdServer server;

	@Override
	protected void before() throws Throwable {
		// adserver.p12 must sit beside this file, and the relative path resolves against the
		// working directory.
		server = AdServer.start(new File("stubs/adserver-data.json"));
	}

	@Override
	protected void after() {
		server.stop();
	}
}
