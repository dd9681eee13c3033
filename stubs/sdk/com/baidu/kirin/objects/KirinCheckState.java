// Stand-in for the Baidu Kirin SDK's update-check result (com.baidu.kirin.objects.KirinCheckState).
package com.baidu.kirin.objects;

public enum KirinCheckState {
	ALREADY_UP_TO_DATE
}
