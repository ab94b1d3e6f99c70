/*
 * How the phone reaches the network: WiFi, a mobile APN through a WAP gateway, or a direct
 * mobile APN.
 */
package com.iflytek.util.system;

public enum ApnAccessorType {
	WIFI, WAP, NET
}
