/*
 * Serves every request that arrives on one accepted HTTP connection on its own thread. The
 * constructor stores the request handler and the connection, and run loops on handleRequest with
 * one context shared by every request on that connection. The loop ends on interruption, a closed
 * connection or an error, and the connection is shut down in every case.
 */
package com.torreren.player.org.join.wfs.server;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {

	private final HttpService httpservice;
	private final HttpServerConnection conn;

	public WorkerThread(
			final HttpService httpservice, final HttpServerConnection conn) {
		super();
		this.httpservice = httpservice;
		this.conn = conn;
	}

	/**
	 * Thread.interrupted() also clears the interrupt flag, so an interrupt ends the loop only
	 * once.
	 */
	public void run() {
		HttpContext context = new BasicHttpContext();
		try {
			while (!Thread.interrupted() && this.conn.isOpen()) {
				this.httpservice.handleRequest(this.conn, context);
			}
		} catch (ConnectionClosedException ex) {
			System.err.println("Client closed connection");
		} catch (IOException ex) {
			System.err.println("I/O error: " + ex.getMessage());
		} catch (HttpException ex) {
			System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
		} finally {
			try {
				this.conn.shutdown();
			} catch (IOException ignore) {
				System.err.println("I/O error: ignore: " + ignore.getMessage());
			}
		}
	}

}
