/*
 * Stand-in for the outside hotspot utility library that no registry serves: written from the
 * project's callers, it reports the hotspot's state and reads its clients from the ARP table.
 */
package com.whitebyte.wifihotspotutils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class WifiApManager {

	/** The system property that points the client list at another file than the kernel's. */
	public static final String ARP_TABLE_PROPERTY = "wifihotspotutils.arp";

	private static final int ATF_COM = 0x2;

	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiApEnabled() {
		return mWifiManager.isWifiApEnabled();
	}

	/**
	 * Each line of the ARP table with a real hardware address; with onlyReachables, only those
	 * whose flags mark them complete. An unreadable table gives an empty list.
	 */
	public ArrayList<ClientScanResult> getClientList(boolean onlyReachables) {
		ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
		String table = System.getProperty(ARP_TABLE_PROPERTY, "/proc/net/arp");
		try (BufferedReader reader = new BufferedReader(new FileReader(table))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// IP address, HW type, Flags, HW address, Mask, Device
				String[] fields = line.trim().split(" +");
				if (fields.length < 6 || !fields[3].matches("..:..:..:..:..:..")
						|| fields[3].equals("00:00:00:00:00:00"))
					continue;
				// Reachability is read from the ARP flags field here, unlike the library, which
				// pings each address with InetAddress.isReachable.
				if (onlyReachables && (Integer.decode(fields[2]) & ATF_COM) == 0)
					continue;
				result.add(new ClientScanResult(fields[0], fields[3], fields[5]));
			}
		} catch (IOException e) {
		}
		return result;
	}
}
