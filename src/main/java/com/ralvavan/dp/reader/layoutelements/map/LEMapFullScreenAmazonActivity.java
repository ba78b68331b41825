package com.ralvavan.dp.reader.layoutelements.map;

/**
 * The full-screen map on Amazon Maps: the same screen as LEMapFullScreenActivity, the only place
 * where LEMap shows an Amazon map.
 */
public class LEMapFullScreenAmazonActivity extends LEMapFullScreenActivity {
}
