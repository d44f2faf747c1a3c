package com.syrivan.mdvrfms.commonclasses

import android.content.Context
import com.syrivan.mdvrfms.R

class Constants {
    companion object {
        const val Moving = "Moving"
        const val Idle = "Idle"
        const val Stopped = "Stopped"
        const val Inactive = "Inactive"
        const val Out_Of_Service = "Out Of Service"
        const val No_records_found = "No records found"
        const val No_Records_found = "No Records found"

        fun getVehicleStatusValue(context: Context, localStr: String): String {
            return when {
                // Matching is case-insensitive and by substring, tried in Moving, Idle, Stopped,
                // Inactive order, and the first hit wins. Anything else, including Out Of Service,
                // gives the NA string. The direction is read from the text besides the status word.
                localStr.contains(Moving, true) -> context.getString(R.string.Moving) + " - " + getDirectionValue(
                    context,
                    localStr.replace(Moving, "", true)
                )
                localStr.contains(Idle, true) -> context.getString(R.string.Idle) + " - " + getDirectionValue(
                    context,
                    localStr.replace(Idle, "", true)
                )
                localStr.contains(Stopped, true) -> context.getString(R.string.Stopped) + " - " + getDirectionValue(
                    context,
                    localStr.replace(Stopped, "", true)
                )
                localStr.contains(Inactive, true) -> context.getString(R.string.Inactive) + " - " + getDirectionValue(
                    context,
                    localStr.replace(Inactive, "", true)
                )
                else -> context.getString(R.string.NA)
            }
        }

        /**
         * Scans the whole string, ignoring case, in NE, NW, SE, SW, E, W, N, S order, and returns
         * an empty string on no match. For example, "NE" returns the NE string.
         */
        fun getDirectionValue(context: Context, direction: String): String {
            return when {
                direction.contains("NE", true) -> context.getString(R.string.NE)
                direction.contains("NW", true) -> context.getString(R.string.NW)
                direction.contains("SE", true) -> context.getString(R.string.SE)
                direction.contains("SW", true) -> context.getString(R.string.SW)
                direction.contains("E", true) -> context.getString(R.string.E)
                direction.contains("W", true) -> context.getString(R.string.W)
                direction.contains("N", true) -> context.getString(R.string.N)
                direction.contains("S", true) -> context.getString(R.string.S)
                else -> ""
            }
        }
    }
}
