// Stand-in for Google Maps' BitmapDescriptor and BitmapDescriptorFactory: keeps the resource id (0 if none) or the bitmap.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor(val resourceId: Int, val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId, null)

    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(0, bitmap)
}
