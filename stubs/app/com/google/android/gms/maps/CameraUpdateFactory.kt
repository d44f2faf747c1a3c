// Stand-in for Google Maps' CameraUpdate and CameraUpdateFactory: an update turns the map's camera position into a new one.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

fun interface CameraUpdate {
    fun applyTo(position: CameraPosition): CameraPosition
}

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { it.copy(target = latLng) }

    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { it.copy(target = bounds.center) }

    fun zoomIn() = CameraUpdate { it.copy(zoom = minOf(it.zoom + 1, 21f)) }

    fun zoomOut() = CameraUpdate { it.copy(zoom = maxOf(it.zoom - 1, 2f)) }
}
