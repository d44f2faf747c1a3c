package parser

class TripListsParser {
    object Model {
        data class Result(var status: String, var message: String, var data: List<Trip>)

        /**
         * start and end as dd/MM/yyyy HH:mm:ss, distance in km.
         */
        data class Trip(var start: String, var end: String, var distance: String)
    }
}
