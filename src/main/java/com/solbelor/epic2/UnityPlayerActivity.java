/*
 * Adds nothing to UnityPlayerNativeActivity; MainActivity extends this class.
 */
package com.solbelor.epic2;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
