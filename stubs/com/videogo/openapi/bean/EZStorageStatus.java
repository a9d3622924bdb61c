// Stand-in for the EZVIZ SDK's com.videogo.openapi.bean.EZStorageStatus (the SDK is not served by
// any registry): a storage medium of a device. Only named by the screen; the stand-in's devices
// have no storage media to report.
package com.videogo.openapi.bean;

public class EZStorageStatus {
}
