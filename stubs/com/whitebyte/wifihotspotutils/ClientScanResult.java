/*
 * Stand-in for the outside hotspot utility library that no registry serves: written from the
 * project's callers, it holds one line of the ARP table.
 */
package com.whitebyte.wifihotspotutils;

/**
 * Unlike the library's class, exposes no getters.
 */
public class ClientScanResult {

	private final String ipAddr;
	private final String hwAddr;
	private final String device;

	public ClientScanResult(String ipAddr, String hwAddr, String device) {
		this.ipAddr = ipAddr;
		this.hwAddr = hwAddr;
		this.device = device;
	}
}
