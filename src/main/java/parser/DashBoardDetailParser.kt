package parser

class DashBoardDetailParser {
    object Model {
        /**
         * One count per list type: M, I, S, IA, IO, NP.
         */
        data class Result(var status: String, var message: String, var data: List<StatusCount>)

        data class StatusCount(var listtype: String, var count: String)
    }
}
